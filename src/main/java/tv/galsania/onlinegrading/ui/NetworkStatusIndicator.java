/*
 * Drives a network status ImageView through two broadcast receivers and offers static network
 * queries. The constructor only builds the intent filters. register() must run before broadcasts
 * arrive, and unregister() must later be called on the same context. Both receivers write image
 * levels into the shared indicator field. The static helpers report Ethernet connectivity, a local
 * IP address, and a MAC address looked up through the first non-loopback address.
 */
package tv.galsania.onlinegrading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import jalrovio.util.LogUtil;

public class NetworkStatusIndicator {

    static final String TAG = NetworkStatusIndicator.class.getName();
    /**
     * Package-private so that WifiStateReceiver and ConnectivityReceiver can set its image level.
     */
    ImageView                    indicator;
    private Context              context;
    private IntentFilter         wifiFilter;
    /**
     * The receivers are built during field initialisation with this owner; they read the indicator
     * only when a broadcast arrives, which is after register().
     */
    private BroadcastReceiver    wifiReceiver          = new WifiStateReceiver(this);
    private IntentFilter         connectivityFilter;
    private BroadcastReceiver    connectivityReceiver  = new ConnectivityReceiver(this);

    public NetworkStatusIndicator(Context context, ImageView indicator) {
        this.context = context;
        this.indicator = indicator;

        // Covers both Wi-Fi radio enable/disable changes and Wi-Fi connection state changes.
        this.wifiFilter = new IntentFilter();
        this.wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.connectivityFilter = new IntentFilter();
        this.connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public void register() {
        context.registerReceiver(connectivityReceiver, connectivityFilter);
        context.registerReceiver(wifiReceiver, wifiFilter);
    }

    public void unregister() {
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must follow register().
        context.unregisterReceiver(wifiReceiver);
        context.unregisterReceiver(connectivityReceiver);
    }

    public static boolean isEthernetConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        // A null NetworkInfo, as on a device without an Ethernet type, counts as not connected.
        return info == null ? false : info.isConnected();
    }

    public static String getLocalIp(Context context) {
        String ipaddress = null;
        if (null == context)
            return ipaddress;

        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        ipaddress = ip.getHostAddress().toString();
                        LogUtil.verbose(TAG, "ip:" + ipaddress);
                        if (ipaddress.indexOf("::") > 0)
                            continue;
                        else {
                            return ipaddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtil.error(TAG, ex.toString());
        }
        return "0.0.0.0";
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + ((i >> 24) & 0xFF);
    }

    /**
     * Returns the first non-loopback address of any family, which may be IPv6, unlike getLocalIp.
     * Returns null when no such address exists or on SocketException.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            for (; en.hasMoreElements();) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement()
                        .getInetAddresses();
                for (; enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtil.error("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    public static String getMacAddress() {
        String macAddress = "";
        try {
            // Finds the interface that owns the address from getIpAddress. Any exception,
            // including the NullPointerException from a null hardware address passed to
            // bytesToHex, leaves the empty string.
            NetworkInterface netInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(getIpAddress()));
            if (netInterface != null) {
                macAddress = bytesToHex(netInterface.getHardwareAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * 把字节数组转换成16进制字符串
     */
    public static String bytesToHex(byte[] bArray) {
        // Each byte becomes two lowercase hex digits, e.g. {0x0A, 0xFF} gives "0aff"; masking with
        // 0xFF avoids sign extension. An empty array gives "", and a null array throws
        // NullPointerException.
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp);
        }
        return sb.toString();
    }
}
