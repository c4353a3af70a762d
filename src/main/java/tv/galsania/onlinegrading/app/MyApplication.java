/*
 * Sets up process-wide state at startup: app configuration, stored preferences and channel data,
 * analytics, and the network-error text given to BaseStruct. The order in onCreate matters.
 * initChannel fills in AppPrefs before MobclickAgent starts, because the analytics config reads
 * the channel back from AppPrefs.
 */
package tv.galsania.onlinegrading.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import roboguice.RoboGuice;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.analytics.Analytics;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.ui.AppConfig;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.ui.NetworkStatusIndicator;

public class MyApplication extends Application {
    private File cacheDir;

    static {
        // Runs once when the class loads, before any injection happens, so RoboGuice resolves
        // injections without generated annotation databases.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
        initChannel();
        Analytics.init();
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, getString(R.string.umeng_appkey), AppPrefs.getInstance().getChannel()));

        BaseStruct.setRequestFailReason(getString(R.string.error_network));
    }

    private void initChannel() {
        // getConfig returns this object, while the lines below read and write through
        // AppPrefs.getInstance() instead.
        config = new AppPrefs(this);
        AppPrefs.init(this);

        // The MAC address is looked up only when none is stored, so an address saved on an earlier
        // launch is kept.
        if (AppPrefs.getInstance().getMac() == null) {
            AppPrefs.getInstance().setMac(NetworkStatusIndicator.getMacAddress());
        }

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            String channelCode = appInfo.metaData.getString("CHANNEL_CODE");
            // Strips one leading underscore, so "_abc" becomes "abc". Null or empty values pass
            // through unchanged.
            if (channel != null && channel.length() > 0 && channel.charAt(0) == '_') {
                channel = channel.substring(1);
            }
            AppPrefs.getInstance().setVersion(getVersionCode());
            AppPrefs.getInstance().setChannel(channel);
            AppPrefs.getInstance().setChannelCode(channelCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, version, channel and channel code keep whatever values
            // they already had.
            e.printStackTrace();
        }
    }

    private int getVersionCode() {
        // Stays 0 if the package info cannot be read.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private AppPrefs config;

    public AppPrefs getConfig() {
        return config;
    }
}
