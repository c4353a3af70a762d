package tv.galsania.onlinegrading.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Run-time configuration: debug builds (the DEBUG constant, or a debuggable package) use the
 * secondary server, release builds the primary one.
 */
public class AppConfig {

    private static boolean debug = tv.galsania.onlinegrading.AppConfig.DEBUG;

    /**
     * Must run before ApiUrls is first used, because its base URL is fixed when it loads.
     */
    public static void init(Context context) {
        debug = tv.galsania.onlinegrading.AppConfig.DEBUG
                || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isYxServer() {
        return !debug;
    }
}
