package tv.galsania.onlinegrading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.galsania.onlinegrading.standin.GradingServer;

/**
 * Runs a test in Robolectric against the server stand-in, freshly seeded for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected GradingServer server;

    @Before
    public void startServer() {
        server = GradingServer.startOnce();
        server.reset();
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
}
