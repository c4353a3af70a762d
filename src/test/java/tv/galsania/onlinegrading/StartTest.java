package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import tv.galsania.onlinegrading.activity.GuideActivity;
import tv.galsania.onlinegrading.activity.LoginActivity;
import tv.galsania.onlinegrading.activity.MainActivity;
import tv.galsania.onlinegrading.activity.StartActivity;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.update.UpdateService;

public class StartTest extends AppTestCase {

    /** The screen the splash opens after its two seconds, with the update check started. */
    private String nextScreen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(UpdateService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void raisedGuideVersionOpensTheGuide() {
        assertEquals(GuideActivity.class.getName(), nextScreen());
    }

    @Test
    public void splashOpensLoginWithoutSessionAndHomeWithOne() {
        AppPrefs.getInstance().saveGuideVersion();
        assertEquals(LoginActivity.class.getName(), nextScreen());

        AppPrefs.getInstance().setUserSessionId("session");
        AppPrefs.getInstance().setLoginType(1);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
