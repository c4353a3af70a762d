package tv.galsania.onlinegrading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.galsania.onlinegrading.standin.GradingServer;
import tv.galsania.onlinegrading.struct.impl.StructLogin;
import tv.galsania.onlinegrading.ui.AppPrefs;

/**
 * Runs a test in Robolectric against the server stand-in, freshly seeded for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected GradingServer server;

    /** Screens a test opened; closed after it, as the app's event bus holds on to them. */
    protected static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() {
        server = GradingServer.startOnce();
        server.reset();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Opens a screen as the system would start it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The seeded phone user (uid 1001, examinees 11 and 12), also alice@example.com. */
    public static final String PHONE = "13800000001", PASSWORD = "secret1";

    /**
     * Logs in through the app's own login request and marks the guide as seen, as after a first
     * start.
     */
    public static void login(String user, String password) throws Exception {
        AppPrefs.getInstance().saveGuideVersion();
        final StructLogin login = new StructLogin();
        login.setLoginInfo(user, password);
        login.request();
        waitFor(() -> login.isNew() || login.isError());
        assertTrue("login failed", login.isNew());
    }

    /**
     * Runs the main looper until the condition holds: loopj replies arrive on it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
