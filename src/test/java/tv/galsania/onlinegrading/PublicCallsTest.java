/*
 * Robolectric tests that drive app entry points and check their effects through Android shadows:
 * the preferences saved at startup, the WeChat registration broadcast and login hand-off, the
 * network status indicator, session and config fetches, and the location helper. Listener
 * callbacks append short strings to the shared calls list, so both the order and the count of
 * callbacks can be compared through a single toString. Server requests are awaited with the
 * inherited waitFor. Receivers run only when idle() drains the main looper, so each sendBroadcast
 * here is followed by idle() before any assert.
 */
package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import jalrovio.util.LocationHelper;
import tv.galsania.onlinegrading.activity.LoginActivity;
import tv.galsania.onlinegrading.connect.WeChatManager;
import tv.galsania.onlinegrading.connect.login.LoginBase;
import tv.galsania.onlinegrading.connect.login.wechat.WeChatLogin;
import tv.galsania.onlinegrading.struct.bean.UserInfoBean;
import tv.galsania.onlinegrading.struct.impl.StructConfig;
import tv.galsania.onlinegrading.struct.impl.StructSession;
import tv.galsania.onlinegrading.struct.impl.StructUpdate;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.ui.NetworkStatusIndicator;
import tv.galsania.onlinegrading.ui.SessionConfigCache;
import tv.galsania.onlinegrading.wxapi.WXEntryActivity;

public class PublicCallsTest extends AppTestCase {

    /**
     * Application under test; broadcasts sent to it reach receivers the app registered, and
     * shadowOf(app) records sent broadcasts and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit 4 builds a new instance for each test, so each test starts with an empty log.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Runs the tasks already due on the paused main looper, which is where Robolectric delivers
     * broadcasts; without it, receiver effects would not be visible yet.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpSavesChannelAndVersionForEveryRequest() throws Exception {
        // These values are expected from startup alone, before any request is made; the MAC is
        // only checked as present.
        assertEquals("wandoujia", AppPrefs.getInstance().getChannel());
        assertEquals("wdj", AppPrefs.getInstance().getChannelCode());
        assertEquals(1, AppPrefs.getInstance().getVersion());
        assertNotNull(AppPrefs.getInstance().getMac());

        // The update struct is built with the saved channel, and the response bean echoes that
        // channel back, which shows the channel reached the request.
        StructUpdate update = new StructUpdate(AppPrefs.getInstance().getChannel());
        update.request();
        // request() returns before the response arrives; polling isReturned means mBean is read
        // only once it is filled.
        waitFor(update::isReturned);
        assertEquals("wandoujia", update.mBean.info.channel);
    }

    @Test
    public void weChatRefreshBroadcastRegistersTheApp() {
        // Clearing the static api field first means the later non-null check proves the refresh
        // broadcast created it.
        ReflectionHelpers.setStaticField(WeChatManager.class, "api", null);
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle();
        assertNotNull(ReflectionHelpers.getStaticField(WeChatManager.class, "api"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())));
    }

    @Test
    public void weChatLoginHandsItsAuthRequestToTheSdk() {
        // setup() takes the activity through create, start and resume, so it can serve as the
        // context that launches the SDK's auth request.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WeChatLogin login = new WeChatLogin();
        login.login(activity, new LoginBase.LoginListener() {
            @Override
            public void onUserInfo(UserInfoBean user) {
                calls.add("user");
            }

            @Override
            public void onError(String error) {
                calls.add("error " + error);
            }
        });
        // The SDK sends the auth request by starting an activity in the WeChat package, and its
        // scope extra asks for user info.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));

        // WeChat's answer to some other request, as the SDK hands it on, is refused.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = "another request";
        resp.code = "code";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        // The expected "[error null]" means onError fires once with a null text and onUserInfo
        // never fires, even though the response carries a code.
        assertEquals("[error null]", calls.toString());
        assertTrue(entry.isFinishing());
    }

    /**
     * Sends a connectivity change flagged as no connectivity, then idles so registered receivers
     * handle it before the caller asserts.
     */
    private void networkLost() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
    }

    @Test
    public void networkIndicatorTipsWhenTheNetworkDrops() {
        ImageView view = new ImageView(app);
        // A ColorDrawable gives the indicator a drawable whose level can be set and read back.
        view.setImageDrawable(new ColorDrawable());
        new NetworkStatusIndicator(app, view).register();
        networkLost();
        // After the loss, the level is expected to be 100 and the network error text is shown as a
        // toast.
        assertEquals(100, view.getDrawable().getLevel());
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkIndicatorShowsWifiLevelThenEthernetUntilUnregistered() {
        ImageView view = new ImageView(app);
        view.setImageDrawable(new ColorDrawable());
        NetworkStatusIndicator indicator = new NetworkStatusIndicator(app, view);
        indicator.register();

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // With RSSI -65 and wifi reported enabled, the expected level is 65.
        shadowOf(wifi).setRssi(-65);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        assertEquals(65, view.getDrawable().getLevel());

        // Once a connected ethernet network is registered, the connectivity broadcast moves the
        // level to 1000, replacing the wifi value.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1000, view.getDrawable().getLevel());

        // After unregister the indicator no longer reacts, so a network loss leaves the level at
        // 1000 instead of 100.
        indicator.unregister();
        networkLost();
        assertEquals(1000, view.getDrawable().getLevel());
    }

    @Test
    public void sessionKeyAndConfigComeFromTheServer() throws Exception {
        // The cache is a singleton, so clearCache makes this test fetch its session from scratch.
        SessionConfigCache cache = SessionConfigCache.getInstance();
        cache.clearCache();
        StructSession session = cache.getSession();
        session.request();
        waitFor(session::isReturned);
        // The session response saves an init session id, and a struct created afterwards, before
        // login, reports that id.
        String initId = AppPrefs.getInstance().getInitSessionId();
        assertNotNull(initId);
        assertEquals(initId, new StructUpdate(null).getSessionId());

        StructConfig config = cache.getConfig();
        config.request();
        waitFor(config::isReturned);
        assertEquals(1, config.mBean.info.andriod.open_exercise);

        // The config struct was created before login but reports the user session id after it, so
        // getSessionId is resolved at each call, not fixed at construction.
        login(PHONE, PASSWORD);
        assertEquals(AppPrefs.getInstance().getUserSessionId(), config.getSessionId());
    }

    /**
     * Seeds the same last fix for the GPS and network providers, builds a helper whose listener
     * logs each callback into calls, and starts a request. The helper is returned so a test can
     * request again or stop it.
     */
    private LocationHelper locate(LocationManager manager, Location lastFix) {
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastFix);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lastFix);
        LocationHelper helper = new LocationHelper(app, "key");
        helper.setListener(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                calls.add("location " + location.getLatitude());
            }

            @Override
            public void onCity(String city) {
                calls.add("city " + city);
            }

            @Override
            public void onError() {
                calls.add("error");
            }
        });
        helper.requestLocation();
        return helper;
    }

    /**
     * A GPS location at the given coordinates, time-stamped with the current wall clock.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void locationHelperFindsTheCity() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The seeded fix at 31.2, 121.5 alone produces one entry, the city, with no onLocation
        // before it.
        locate(manager, fix(31.2, 121.5));
        waitFor(() -> calls.size() == 1);
        assertEquals("city Shanghai", calls.get(0));

        // A live provider update then adds onLocation followed by its city, giving three entries
        // in this order.
        shadowOf(manager).simulateLocation(fix(39.9, 116.4));
        waitFor(() -> calls.size() == 3);
        assertEquals("[city Shanghai, location 39.9, city Beijing]", calls.toString());
    }

    @Test
    public void locationHelperKeepsOneSubscriptionAndStops() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        LocationHelper helper = locate(manager, fix(31.2, 121.5));
        // A second request on the same helper; the single "location 39.9" count below shows that
        // one update is delivered only once.
        helper.requestLocation();
        waitFor(() -> calls.size() == 2);

        shadowOf(manager).simulateLocation(fix(39.9, 116.4));
        waitFor(() -> calls.contains("city Beijing"));
        assertEquals(1, calls.stream().filter("location 39.9"::equals).count());

        // The log is emptied before stopping, so any later entry could only come from the update
        // sent after the stop.
        calls.clear();
        helper.stopLocation();
        Location hourLater = fix(31.2, 121.5);
        // An elapsed time one hour on makes this fix differ from the seeded one even though its
        // coordinates match.
        hourLater.setElapsedRealtimeNanos(TimeUnit.HOURS.toNanos(1));
        shadowOf(manager).simulateLocation(hourLater);
        idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void locationHelperErrsWithoutProviderOrFix() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A null last fix gives one "error" callback.
        locate(manager, null);
        waitFor(() -> calls.size() == 1);

        // With location disabled, the second helper reports its error before requestLocation
        // returns, which is why no wait comes before the assert.
        shadowOf(manager).setLocationEnabled(false);
        locate(manager, fix(31.2, 121.5));
        assertEquals("[error, error]", calls.toString());
    }
}
