/*
 * Handles Wi-Fi state and Wi-Fi network broadcasts for NetworkStatusIndicator. It logs the
 * reported Wi-Fi state and the signal level, then sets the shared icon. The icon gets level 1000
 * when Ethernet is connected, otherwise the absolute RSSI of the current Wi-Fi connection.
 */
package tv.galsania.onlinegrading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import jalrovio.util.LogUtil;

class WifiStateReceiver extends BroadcastReceiver {
    final NetworkStatusIndicator owner;

    WifiStateReceiver(NetworkStatusIndicator networkStatusIndicator) {
        this.owner = networkStatusIndicator;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Network-state broadcasts carry no EXTRA_WIFI_STATE, so the default 0 is used; it equals
        // WIFI_STATE_DISABLING and logs "wifi state:0".
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        // RSSI is a negative dBm value, and abs turns -65 into 65, so a stronger signal yields a
        // lower image level.
        int level = Math.abs(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi());
        LogUtil.info(NetworkStatusIndicator.TAG, "wifi level:" + level);

        // The switch only logs the state; it does not affect the image level.
        switch (wifiState) {
        case WifiManager.WIFI_STATE_DISABLING:
            LogUtil.verbose(NetworkStatusIndicator.TAG, "wifi state:0");
            break;
        case WifiManager.WIFI_STATE_DISABLED:
            LogUtil.verbose(NetworkStatusIndicator.TAG, "wifi state:1");
            break;
        case WifiManager.WIFI_STATE_ENABLING:
            LogUtil.verbose(NetworkStatusIndicator.TAG, "wifi state:2");
            break;
        case WifiManager.WIFI_STATE_ENABLED:
            LogUtil.verbose(NetworkStatusIndicator.TAG, "wifi state:3");
            break;
        case WifiManager.WIFI_STATE_UNKNOWN:
            LogUtil.verbose(NetworkStatusIndicator.TAG, "wifi state:4");
            break;
        }

        // Ethernet takes precedence over the Wi-Fi signal and uses the same level 1000 that
        // ConnectivityReceiver sets.
        if (NetworkStatusIndicator.isEthernetConnected(context)) {
            owner.indicator.setImageLevel(1000);
            LogUtil.verbose(NetworkStatusIndicator.TAG, "ethernet:true");
        }
        else
            owner.indicator.setImageLevel(level);
    }

}
