/*
 * Runs the app's update flow end to end under Robolectric. It starts UpdateService, UpdateService2
 * or an UpdateChecker bound to an activity, after each test has set the server's version and a
 * third numeric value. It then checks the dialogs, fragments, started activities, notifications,
 * toasts and "update" preferences the flow leaves behind. Started service controllers are kept in
 * a list so stop() can destroy them. A Seen subscriber on the default EventBus records check
 * results and the notifications shown mid-download. Because the work finishes later than the call
 * that starts it, helpers poll with waitFor. After each test, stopServices tears the services and
 * subscriber down so nothing carries over.
 */
package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import jalrovio.util.FileUtil;
import tv.galsania.onlinegrading.activity.PersonalActivity;
import tv.galsania.onlinegrading.activity.StartActivity;
import tv.galsania.onlinegrading.update.DownloadProgressActivity;
import tv.galsania.onlinegrading.update.DownloadProgressDialog;
import tv.galsania.onlinegrading.update.InstallConfirmDialog;
import tv.galsania.onlinegrading.update.UpdateChecker;
import tv.galsania.onlinegrading.update.UpdateEvents.CheckResultEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.DownloadState;
import tv.galsania.onlinegrading.update.UpdateEvents.ProgressEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.ShowDownloadEvent;
import tv.galsania.onlinegrading.update.UpdateNoticeActivity;
import tv.galsania.onlinegrading.update.UpdateNoticeDialog;
import tv.galsania.onlinegrading.update.UpdateService;
import tv.galsania.onlinegrading.update.UpdateService2;

public class UpdateJobsTest extends AppTestCase {

    /**
     * Archive the tests treat as the served APK: a complete download must match its length, and
     * tests that need a finished download copy it into place.
     */
    private static final String SERVED_APK = "target/resources.ap_";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller start() builds, so stop() can destroy them all; a second start() in
     * one test runs alongside the first until then.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * One subscriber shared by every start() in a test; registered on the first start() and
     * unregistered after the test.
     */
    private final Seen seen = new Seen();

    /** Sees what the update flow posts, after the service has handled it. */
    public static class Seen {
        /**
         * Each CheckResultEvent in delivery order; passiveCheckRunsOncePerDay counts these to tell
         * how many checks actually ran.
         */
        public final List<CheckResultEvent> checks = new ArrayList<>();
        /**
         * Snapshots of all posted notifications, added at each Downloading event, so the last
         * entry keeps the final progress text even after the notification is cancelled.
         */
        public final List<Notification> notices = new ArrayList<>();

        /**
         * EventBus finds this handler by its onEventMainThread name and argument type, so renaming
         * it stops delivery.
         */
        public void onEventMainThread(CheckResultEvent event) {
            checks.add(event);
        }

        public void onEventMainThread(ProgressEvent event) {
            // Events in any other state add no snapshot.
            if (event.state == DownloadState.Downloading) {
                notices.addAll(shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
            }
        }
    }

    @After
    public void stopServices() {
        // Services are destroyed first so none keeps working into the next test.
        stop();
        // A test that never calls start() never registers Seen, hence the check.
        if (EventBus.getDefault().isRegistered(seen)) {
            EventBus.getDefault().unregister(seen);
        }
    }

    private void stop() {
        for (ServiceController<?> s : services) {
            s.destroy();
        }
        // Clearing lets a test call stop() midway and start again without stopServices destroying
        // the old controllers a second time.
        services.clear();
    }

    private void start(Intent intent) {
        // create() and startCommand(0, 0) run onCreate and onStartCommand with the given intent;
        // tests then poll for what the service posts.
        services.add(Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 0));
        // Checked because EventBus refuses to register the same subscriber twice, and a test may
        // start several services.
        if (!EventBus.getDefault().isRegistered(seen)) {
            EventBus.getDefault().register(seen);
        }
    }

    private Intent passive(boolean passive) {
        // With true, a check is skipped when one already ran that day (see
        // passiveCheckRunsOncePerDay); tests pass false where a check already ran today and the
        // notice must appear again.
        return new Intent(app, UpdateService.class).putExtra("passive", passive);
    }

    private static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        // Requires both the type and isShowing, since an older dialog such as the notice can still
        // be the latest when this is called.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static String text(Dialog dialog, int id) {
        // Throws if the view is missing or not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String text(Notification notification) {
        // Inflates the notification's RemoteViews into a new view tree and reads R.id.textview,
        // the text the notification displays.
        return ((TextView) notification.contentView.apply(app, null).findViewById(R.id.textview)).getText().toString();
    }

    /** The text of the update notification, or null when none is shown. */
    private String notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Only the first notification is read; any others are ignored.
        return all.isEmpty() ? null : text(all.get(0));
    }

    private File apk(String versionName) {
        // Same place the flow saves downloads: the "download" directory from FileUtil.getDir,
        // named app_name + "_" + versionName + ".apk", so version "2.0" ends in "_2.0.apk".
        return new File(FileUtil.getDir(app, "download", true), app.getString(R.string.app_name) + "_" + versionName + ".apk");
    }

    /** What the host's package manager reads from the archive: its package name and signature. */
    private void archive(File apk, String packageName) {
        // The installed app gets the same signature the archive reports, leaving the package name
        // as the one thing a test varies.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b")};
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature("0a0b")};
        // Keyed by absolute path, so it can be set before the download writes the file.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
    }

    /**
     * Presses Update. The stand-in holds the APK back while its lock is held, until the progress
     * dialog is on screen.
     */
    private DownloadProgressDialog download(Dialog notice) throws Exception {
        // Java locks are re-entrant, so tests that already hold this lock can call download and
        // still hold it afterwards.
        synchronized (server) {
            notice.findViewById(R.id.ok).performClick();
            DownloadProgressDialog progress = dialog(DownloadProgressDialog.class);
            // Also waits for the window to attach, so the views the tests click and read are in
            // place before the lock is released.
            waitFor(() -> progress.getWindow().getDecorView().isAttachedToWindow());
            return progress;
        }
    }

    private Intent started() throws Exception {
        // One-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes what it returns, so a second call would lose it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Gives a download that would still post time to do so, and delivers what it posted. */
    private static void settle() throws InterruptedException {
        // A fixed delay rather than a condition, used where the check is that nothing more
        // arrives, such as no third check result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String today() {
        // Same 14-digit pattern as last_check_time, e.g. "20000101120000"; callers compare only
        // the first 8 digits, the date.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    @Test
    public void startChecksForUpdateAndShowsTheNotice() throws Exception {
        // Third value 0 here; with 1 or 3 in later tests the notice cannot be cancelled.
        server.setVersion(2, "2.0", 0);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity asks for the update service; Robolectric only records that, so the test
        // starts it from the recorded intent.
        start(shadowOf(activity).getNextStartedService());

        UpdateNoticeDialog notice = dialog(UpdateNoticeDialog.class);
        assertTrue(text(notice, R.id.message).contains("2.0"));
        assertTrue(shadowOf(notice).isCancelable());
    }

    @Test
    public void manualCheckClosesItsProgressAndSaysUpToDate() throws Exception {
        // Marks today's check as already done, so what follows shows a manual check runs
        // regardless.
        app.getSharedPreferences("update", 0).edit().putString("last_check_time", today()).commit();
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        activity.findViewById(R.id.update).performClick();
        // The click shows a progress dialog before any service runs; the service is started only
        // after it is checked.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        start(shadowOf(activity).getNextStartedService());
        waitFor(() -> !progress.isShowing());
        assertEquals(app.getString(R.string.update_no_avaliable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeDownloadsTheApkAndOpensTheInstaller() throws Exception {
        server.setVersion(2, "2.0", 0);
        File apk = apk("2.0");
        archive(apk, app.getPackageName());
        start(passive(true));
        DownloadProgressDialog progress = download(dialog(UpdateNoticeDialog.class));
        // In a normal download Background is visible; a forced one hides it.
        assertEquals(View.VISIBLE, progress.findViewById(R.id.background).getVisibility());

        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.getParent().endsWith("shmusic/download"));
        assertEquals(new File(SERVED_APK).length(), apk.length());
        // The last Downloading snapshot reads the title plus "100%", while the notification itself
        // is gone afterwards.
        assertEquals(app.getString(R.string.update_title) + "100%", text(seen.notices.get(seen.notices.size() - 1)));
        assertNull(notification());
        assertFalse(progress.isShowing());
        SharedPreferences saved = app.getSharedPreferences("update", 0);
        // Version and file name are saved after the completed download.
        assertEquals(2, saved.getInt("version", 0));
        assertEquals(apk.getName(), saved.getString("filename", null));
    }

    @Test
    public void downloadedApkIsOfferedForInstall() throws Exception {
        server.setVersion(2, "2.0", 0);
        File apk = apk("2.0");
        Files.copy(new File(SERVED_APK).toPath(), apk.toPath());
        // A complete file plus saved version and filename makes the service offer install rather
        // than download.
        app.getSharedPreferences("update", 0).edit().putInt("version", 2).putString("filename", apk.getName()).commit();
        archive(apk, app.getPackageName());
        start(passive(true));

        dialog(InstallConfirmDialog.class).findViewById(R.id.ok).performClick();
        assertEquals("file://" + apk, started().getDataString());
    }

    @Test
    public void passiveCheckRunsOncePerDay() throws Exception {
        start(passive(true));
        // The first start checks and stamps today's date.
        waitFor(() -> seen.checks.size() == 1);
        assertEquals(today().substring(0, 8),
                app.getSharedPreferences("update", 0).getString("last_check_time", "").substring(0, 8));

        // Same day, so this start runs no check.
        start(passive(true));
        // Moving the stamp back makes the next start check again, giving the second result.
        app.getSharedPreferences("update", 0).edit().putString("last_check_time", "20000101120000").commit();
        start(passive(true));
        waitFor(() -> seen.checks.size() == 2);
        settle();
        // After settle, still two, so the same-day start posted nothing late.
        assertEquals(2, seen.checks.size());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        server.setVersion(2, "2.0", 1);
        start(passive(true));
        UpdateNoticeDialog notice = dialog(UpdateNoticeDialog.class);
        assertFalse(shadowOf(notice).isCancelable());

        // The service is gone before the APK arrives, so no forced install exits this JVM.
        DownloadProgressDialog progress;
        synchronized (server) {
            progress = download(notice);
            stop();
        }
        // Forced downloads hide both Background and Cancel, so the dialog has no way to be
        // dismissed.
        assertFalse(shadowOf(progress).isCancelable());
        assertEquals(View.GONE, progress.findViewById(R.id.background).getVisibility());
        assertEquals(View.GONE, progress.findViewById(R.id.cancel).getVisibility());
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void foreignApkOrFailedDownloadNotifies() throws Exception {
        server.setVersion(2, "2.0", 0);
        File apk = apk("2.0");
        // The archive reports another package, so the download is rejected: the file is deleted, a
        // failure notification shows and no installer starts.
        archive(apk, "com.example.other");
        start(passive(true));
        DownloadProgressDialog progress = download(dialog(UpdateNoticeDialog.class));
        waitFor(() -> !progress.isShowing());
        assertFalse(apk.exists());
        assertEquals(app.getString(R.string.update_failure), notification());
        assertNull(shadowOf(app).getNextStartedActivity());

        stop();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        server.setVersion(3, "3.0", 0);
        // A directory at the APK path keeps the file from being written, so this download fails.
        assertTrue(new File(apk("3.0"), "in the way").mkdirs());
        start(passive(false));
        DownloadProgressDialog failing = download(dialog(UpdateNoticeDialog.class));
        waitFor(() -> !failing.isShowing());
        // A failed download shows both a toast and the failure notification.
        assertEquals(app.getString(R.string.update_download_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.update_failure), notification());
    }

    @Test
    public void cancelStopsTheDownloadBackgroundKeepsIt() throws Exception {
        server.setVersion(2, "2.0", 0);
        File apk = apk("2.0");
        archive(apk, app.getPackageName());
        start(passive(false));
        UpdateNoticeDialog notice = dialog(UpdateNoticeDialog.class);
        synchronized (server) {
            // Cancel is pressed while the lock still holds the download back.
            download(notice).findViewById(R.id.cancel).performClick();
        }
        // Once the lock is released some bytes arrive; settle lets any late writes land.
        waitFor(() -> apk.length() > 0);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // An incomplete download saves no filename and starts no installer.
        assertNull(app.getSharedPreferences("update", 0).getString("filename", null));
        assertTrue(apk.length() < new File(SERVED_APK).length());

        stop();
        start(passive(false));
        DownloadProgressDialog progress = download(dialog(UpdateNoticeDialog.class));
        // Background closes the dialog but the download goes on to finish, opening the installer
        // on a full-length file.
        progress.findViewById(R.id.background).performClick();
        assertFalse(progress.isShowing());
        assertEquals("file://" + apk, started().getDataString());
        assertEquals(new File(SERVED_APK).length(), apk.length());
    }

    @Test
    public void otherFrontEndsRunTheSameUpdate() throws Exception {
        server.setVersion(2, "2.0", 0);
        // UpdateService2 shows activities instead of dialogs: the notice, then the progress
        // activity.
        services.add(Robolectric.buildService(UpdateService2.class, passive(false)).create().startCommand(0, 0));
        Intent noticeIntent = started();
        assertEquals(UpdateNoticeActivity.class.getName(), noticeIntent.getComponent().getClassName());
        UpdateNoticeActivity notice = Robolectric.buildActivity(UpdateNoticeActivity.class, noticeIntent).setup().get();
        assertTrue(((TextView) notice.findViewById(R.id.message)).getText().toString().contains("2.0"));
        notice.findViewById(R.id.ok).performClick();
        assertEquals(DownloadProgressActivity.class.getName(), started().getComponent().getClassName());
        // The second started() is the installer, started after the progress activity.
        assertEquals("file://" + apk("2.0"), started().getDataString());
        assertNull(notification());
        stop();

        server.setVersion(3, "3.0", 3);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        UpdateChecker checker = new UpdateChecker();
        checker.register();
        try {
            // A nonzero third value again makes the notice fragment non-cancelable.
            checker.start(activity, true);
            assertFalse(cancelable(activity, "update_notice"));
        } finally {
            checker.unregister();
        }
    }

    @Test
    public void forcedInstallAndDownloadFragmentsCannotBeDismissed() throws Exception {
        server.setVersion(2, "2.0", 1);
        File apk = apk("2.0");
        Files.copy(new File(SERVED_APK).toPath(), apk.toPath());
        // A finished download with a forced version leads the checker to show its install
        // fragment.
        app.getSharedPreferences("update", 0).edit().putInt("version", 2).putString("filename", apk.getName()).commit();
        StartActivity activity = open(StartActivity.class, null);
        UpdateChecker checker = new UpdateChecker();
        checker.register();
        try {
            checker.start(activity, true);
            assertFalse(cancelable(activity, "update_install"));
            synchronized (server) {
                // What the notice's Update button posts.
                EventBus.getDefault().post(new ShowDownloadEvent());
                assertFalse(cancelable(activity, "update_download"));
            }
            // The download ends before the test does, so no event is left for the next one.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("update_download") == null);
        } finally {
            checker.unregister();
        }
    }

    /**
     * Polls for the fragment and then its dialog, since committing and showing happen after the
     * call that requests them; returns that dialog's cancelable flag.
     */
    private static boolean cancelable(StartActivity activity, String tag) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> shown.getDialog() != null && shown.getDialog().isShowing());
        return shadowOf(shown.getDialog()).isCancelable();
    }
}
