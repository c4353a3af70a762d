/*
 * Tests the splash screen's routing. Building StartActivity starts UpdateService, and after two
 * seconds of main-looper time it opens the guide, login or home screen depending on saved
 * preferences. A forced update from the server keeps the splash in place. The init session fetched
 * at first start is checked through the PHPSESSID sent with the register screen's code request.
 */
package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import tv.galsania.onlinegrading.activity.GuideActivity;
import tv.galsania.onlinegrading.activity.LoginActivity;
import tv.galsania.onlinegrading.activity.MainActivity;
import tv.galsania.onlinegrading.activity.RegisterActivity;
import tv.galsania.onlinegrading.activity.StartActivity;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.update.UpdateService;

public class StartTest extends AppTestCase {

    /** The screen the splash opens after its two seconds, with the update check started. */
    private String nextScreen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(UpdateService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The looper clock is paused, so advancing it by the splash delay is what lets the delayed
        // navigation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void raisedGuideVersionOpensTheGuide() {
        // With fresh preferences and no saved guide version, the guide opens first.
        assertEquals(GuideActivity.class.getName(), nextScreen());
    }

    @Test
    public void splashOpensLoginWithoutSessionAndHomeWithOne() {
        // Once the guide version is saved, the guide is skipped: the splash opens login, and after
        // a session id and login type are set, it opens home instead.
        AppPrefs.getInstance().saveGuideVersion();
        assertEquals(LoginActivity.class.getName(), nextScreen());

        AppPrefs.getInstance().setUserSessionId("session");
        AppPrefs.getInstance().setLoginType(1);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void forcedUpdateHoldsTheSplash() throws Exception {
        // The server now reports version 2, above the installed version 1 that startup saves.
        server.setVersion(2, "2.0", 1);
        StartActivity activity = open(StartActivity.class, null);
        // The service is built from the intent the splash started, and startCommand runs its
        // check, which shows the update dialog.
        ServiceController<UpdateService> check = Robolectric.buildService(UpdateService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Even after the full splash delay, no next screen starts while the forced update is
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        check.destroy();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The PHPSESSID that the register screen's code request carries to the server. */
    private String codeRequestSession() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.phone, "13912345678");
        click(register, R.id.request_code);
        waitFor(() -> !server.outbox().isEmpty());
        // Finds the recorded call whose urlparam is the sendcode endpoint and returns the
        // PHPSESSID it carried.
        return server.calls().stream().filter(c -> "yx/index/sendcode".equals(c.get("urlparam")))
                .findFirst().get().get("PHPSESSID");
    }

    @Test
    public void firstStartFetchesTheInitSessionThatRequestsBeforeLoginCarry() throws Exception {
        // With a user session already saved, the code request carries that session and startup
        // never calls initappkey.
        AppPrefs.getInstance().setUserSessionId("session");
        open(StartActivity.class, null);
        assertEquals("session", codeRequestSession());
        assertFalse(server.calls().stream().map(c -> c.get("urlparam")).anyMatch("user/login/initappkey"::equals));

        // After clearing the session and the server's records, a fresh start fetches an init
        // session id, and the code request then carries that id.
        AppPrefs.getInstance().clearSession();
        server.reset();
        open(StartActivity.class, null);
        waitFor(() -> AppPrefs.getInstance().getInitSessionId() != null);
        assertEquals(AppPrefs.getInstance().getInitSessionId(), codeRequestSession());
    }
}
