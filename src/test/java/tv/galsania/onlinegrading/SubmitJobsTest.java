/*
 * Walks the video submission flow on the SubmitActivity topic list. Choosing a topic opens a
 * source chooser; a recorded or picked video is then offered in the submit dialog, and submitting
 * it transcodes, uploads and submits until the row's status changes. Helpers find adapter rows,
 * fetch dialogs by fragment tag, and compare the upload store directory before and after a step to
 * find the stored file. The server's review state for a topic decides the row colour and whether
 * the topic accepts a video. Each test logs in first.
 */
package tv.galsania.onlinegrading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import jalrovio.util.FileUtil;
import tv.galsania.onlinegrading.activity.EnrolledStudentsActivity;
import tv.galsania.onlinegrading.activity.LevelActivity;
import tv.galsania.onlinegrading.activity.PlayActivity;
import tv.galsania.onlinegrading.activity.RecordActivity;
import tv.galsania.onlinegrading.activity.SubjectActivity;
import tv.galsania.onlinegrading.activity.SubmitActivity;
import tv.galsania.onlinegrading.dialog.ChangeFaceDialog;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.upload.UploadManager;
import tv.galsania.onlinegrading.widget.MaskTextView;

/** Video submission, from the subject screen to the submitted topic. */
public class SubmitJobsTest extends AppTestCase {

    /**
     * Directory named by the upload.store system property, where each uploaded file appears;
     * uploads() lists its names.
     */
    private final File store = new File(System.getProperty("upload.store"));

    @Before
    public void logIn() throws Exception {
        login(PHONE, PASSWORD);
    }

    /** Idles the main looper, the clock moving on, until the condition holds (uploads are polled each second). */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // The loop is bounded by fifteen seconds of wall time and fails with "timed out" once that
        // passes.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each pass moves looper time by 200 ms and sleeps 10 ms of real time, so threads
            // outside the main looper can progress too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }

    private static SubmitActivity submitScreen() throws Exception {
        // These level, aid and topic ids (101, 702, 1001, 1002) are the same ones used elsewhere
        // in this file for saved upload state and review states.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class)
                .putExtra("sid", "1").putExtra("lid", "101").putExtra("eid", "11").putExtra("aid", "702");
        SubmitActivity activity = open(SubmitActivity.class, intent);
        // Row 2 is bound only once the topic list has loaded.
        runUntil(() -> row(activity, 2) != null);
        return activity;
    }

    /** The row at an adapter position: 0 the notice, 1 and 2 the topics 1001 and 1002, 3 the tip. */
    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // An off-screen row has no view holder, so the list scrolls to it and idles to lay it out;
        // positions at or past the adapter's end are not scrolled to and yield null.
        if (list.findViewHolderForAdapterPosition(position) == null && position < list.getAdapter().getItemCount()) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a topic and, in the source chooser it opens, one of its two choices. */
    private static void chooseSource(SubmitActivity activity, int position, int choice) {
        row(activity, position).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** Picks a file for a topic row as the system's picker hands it back: a file Uri. */
    private static void pick(SubmitActivity activity, int position, File video) {
        chooseSource(activity, position, R.id.select_image);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialog(SubmitActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns the fragment's view only while its dialog is showing, so null covers an absent
        // fragment, one with no dialog, and a dismissed one.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : dialog.getView();
    }

    private static File video(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // The size seeds Random, so equal sizes always produce equal bytes.
        new Random(size).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private Set<String> uploads() {
        String[] names = store.list();
        // list() gives null when the directory is missing, which is treated as no uploads.
        return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
    }

    /** The one file the upload stand-in stored since. */
    private File uploadedSince(Set<String> before) {
        Set<String> added = uploads();
        added.removeAll(before);
        // Exactly one new name is required, so a missing or extra upload fails the test.
        assertEquals(1, added.size());
        return new File(store, added.iterator().next());
    }

    private static int background(View view) {
        // Reads the fill colour of the background's current state drawable, which is where rows
        // show their status colour.
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static String status(SubmitActivity activity, int position) {
        return text(row(activity, position), R.id.status);
    }

    @Test
    public void maskStyleDrawsItsStrokeColour() {
        MaskTextView view = new MaskTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.mv09_strokeColor, "#ff0000").build());
        // The stroke colour attribute "#ff0000" is expected on the background as 0xffff0000.
        assertEquals(0xffff0000, shadowOf((GradientDrawable) view.getBackground().getCurrent()).getStrokeColor());
    }

    @Test
    public void enrolledExamineeOpensTheSubmitScreen() throws Exception {
        SubjectActivity subject = open(SubjectActivity.class,
                new Intent().putExtra("sid", "1").putExtra("title", "Piano"));
        // The submit button starts the enrolled list, and the started intent is passed on to open
        // it.
        subject.findViewById(R.id.submit).performClick();
        Intent intent = shadowOf(subject).getNextStartedActivity();
        EnrolledStudentsActivity enrolled = open(EnrolledStudentsActivity.class, intent);
        runUntil(() -> row(enrolled, 0) != null);

        View lily = row(enrolled, 0);
        assertEquals("Lily Wang", text(lily, R.id.title));
        assertTrue(text(lily, R.id.subtitle).startsWith("Grade 1"));
        // Tapping the first examinee opens SubmitActivity carrying level 101 and aid 702.
        lily.performClick();
        Intent submit = shadowOf(enrolled).getNextStartedActivity();
        assertEquals(SubmitActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals("101", submit.getStringExtra("lid"));
        assertEquals("702", submit.getStringExtra("aid"));
    }

    @Test
    public void emptyEnrolmentListLeadsToTheLevelScreen() throws Exception {
        // Subject 3 has no enrolments, so the empty view shows; tapping it opens the level screen
        // for subject 3 and finishes this screen.
        EnrolledStudentsActivity enrolled = open(EnrolledStudentsActivity.class,
                new Intent().putExtra("sid", "3").putExtra("subject", "Voice"));
        View empty = enrolled.findViewById(R.id.empty);
        runUntil(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        Intent level = shadowOf(enrolled).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals("3", level.getStringExtra("sid"));
        assertTrue(enrolled.isFinishing());
    }

    @Test
    public void submitScreenShowsTopicStatesAndPlaysTheSample() throws Exception {
        SubmitActivity activity = submitScreen();
        assertEquals("Play both topics from memory.", text(row(activity, 0), R.id.intro));
        assertEquals("Scale of C major, two octaves", text(row(activity, 1), R.id.title));
        // Topic 1001, which failed its first review, shows red; topic 1002, with nothing submitted
        // yet, shows cyan; row 3 is the tip.
        assertEquals(activity.getString(R.string.submit_status_first_review_unpass), status(activity, 1));
        assertEquals(activity.getResources().getColor(R.color.red), background(row(activity, 1)));
        assertEquals(activity.getString(R.string.submit_not_submit), status(activity, 2));
        assertEquals(activity.getResources().getColor(R.color.cyan), background(row(activity, 2)));
        assertEquals(activity.getString(R.string.submit_tip_need), text(row(activity, 3), R.id.title));

        row(activity, 0).findViewById(R.id.play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://primary.grading.example/files/sample.mp4", play.getStringExtra("path"));
    }

    /** Opens the record screen on the camera, with or without a 720p profile, its preview surface made. */
    private static RecordActivity recordScreen(Camera.CameraInfo info, Intent request, boolean profile) {
        // Registers camera 0 for Camera.open; the 720p camcorder profile is added only on request,
        // so a test can leave it out.
        ShadowCamera.addCameraInfo(0, info);
        if (profile) {
            ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                    0, CamcorderProfile.QUALITY_720P, 2, 2, 12000000, 30, 1280, 720, 3, 96000, 44100, 2));
        }
        RecordActivity record = open(RecordActivity.class, request);
        SurfaceView surface = (SurfaceView) record.findViewById(R.id.surface);
        // The shadow holder never creates a surface on its own, so each registered callback is
        // told surfaceCreated to let the activity start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return record;
    }

    @Test
    public void recordingLandsInTheRecordFolderAndIsOfferedForSubmitting() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Gives camera 0 its own video sizes, 1280x720 and 640x480, before the record screen opens
        // it.
        Camera camera = Camera.open(0);
        camera.getParameters().set("video-size-values", "1280x720,640x480");
        camera.release();
        SubmitActivity activity = submitScreen();
        chooseSource(activity, 2, R.id.take_picture);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        RecordActivity record = recordScreen(back, request, true);
        View toggle = record.findViewById(R.id.toggle);
        toggle.performClick();
        // After 2.5 s of looper time the counter reads "00:02", which shows it counts whole
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02", text(record.getWindow().getDecorView(), R.id.duration));
        toggle.performClick();

        // The second tap stops recording and finishes the screen with RESULT_OK and the recorded
        // file's path.
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        Intent result = shadowOf(record).getResultIntent();
        File folder = new File(result.getStringExtra("path")).getParentFile();
        assertTrue(folder.isDirectory() && folder.getPath().endsWith("/shmusic/record"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // A recorded video shows the record view in the submit dialog; a picked one hides it.
        assertEquals(View.VISIBLE, dialog(activity, "submit_dialog").findViewById(R.id.record).getVisibility());
    }

    @Test
    public void cameraWithoutOwnVideoSizesStillRecords() throws Exception {
        // A default CameraInfo with no video-size-values still records, shown by the visible
        // duration counter.
        RecordActivity record = recordScreen(new Camera.CameraInfo(), null, true);
        record.findViewById(R.id.toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, record.findViewById(R.id.duration).getVisibility());
    }

    @Test
    public void recorderThatCannotStartSaysSoAndCloses() throws Exception {
        // Without a camcorder profile the recorder cannot start, so a failure toast appears and
        // the screen finishes.
        RecordActivity record = recordScreen(new Camera.CameraInfo(), null, false);
        record.findViewById(R.id.toggle).performClick();
        assertEquals(record.getString(R.string.submit_record_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(record.isFinishing());
    }

    @Test
    public void pickedVideoIsOfferedWithoutRecording() throws Exception {
        SubmitActivity activity = submitScreen();
        File video = video("piece.mp4", 4096);
        pick(activity, 2, video);
        View dialog = dialog(activity, "submit_dialog");
        assertEquals(View.GONE, dialog.findViewById(R.id.record).getVisibility());
        // Preview starts the player for a result, passing the picked file's path.
        dialog.findViewById(R.id.preview).performClick();
        assertEquals(video.getPath(), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("path"));
    }

    @Test
    public void previewPlaysTheVideoThenReturnsToTheSubmitDialog() throws Exception {
        SubmitActivity activity = submitScreen();
        pick(activity, 2, video("piece.mp4", 4096));
        dialog(activity, "submit_dialog").findViewById(R.id.preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The submit dialog is dismissed while the player runs.
        assertNull(dialog(activity, "submit_dialog"));
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
        PlayActivity player = open(PlayActivity.class, play);
        VideoView videoView = (VideoView) player.findViewById(R.id.video);
        View buffering = player.findViewById(R.id.buffering);
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(View.VISIBLE, buffering.getVisibility());
        // The buffering view shows from start until onPrepared, and onCompletion finishes the
        // player.
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, buffering.getVisibility());
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        // Passing the player's result code back brings the submit dialog back, still without the
        // record view.
        shadowOf(activity).receiveResult(play, shadowOf(player).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog(activity, "submit_dialog").findViewById(R.id.record).getVisibility());
    }

    @Test
    public void pickedVideoIsTranscodedUploadedAndSubmitted() throws Exception {
        SubmitActivity activity = submitScreen();
        // A 300000-byte pick: the stored upload must match it byte for byte, one file must remain
        // in the transcode folder, and the saved upload state for 101/702/1002 must be cleared.
        File video = video("piece.mp4", 300000);
        pick(activity, 2, video);
        Set<String> before = uploads();
        dialog(activity, "submit_dialog").findViewById(R.id.submit).performClick();
        runUntil(() -> status(activity, 2).equals(activity.getString(R.string.submit_status_not_reviewed)));

        assertNull(dialog(activity, "upload_dialog"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(uploadedSince(before).toPath()));
        assertEquals(1, new File(activity.getFilesDir(), "shmusic/transcode").list().length);
        assertNull(AppPrefs.getInstance().getUploadState("101", "702", "1002"));
    }

    @Test
    public void interruptedUploadResumesOnYes() throws Exception {
        // A leftover 2048-byte transcode file plus saved upload state makes a tap on topic 1002
        // ask whether to continue.
        File left = new File(FileUtil.createDir(RuntimeEnvironment.getApplication(), "transcode", true), "left.mp4");
        Files.write(left.toPath(), new byte[2048]);
        AppPrefs.getInstance().saveUploadState("101", "702", "1002", left.getPath());
        SubmitActivity activity = submitScreen();
        Set<String> before = uploads();
        row(activity, 2).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.submit_continue), text(ask.getWindow().getDecorView(), android.R.id.message));
        // Yes uploads the leftover as it is: exactly 2048 bytes are stored and the saved state is
        // cleared.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> status(activity, 2).equals(activity.getString(R.string.submit_status_not_reviewed)));
        assertEquals(2048, uploadedSince(before).length());
        assertNull(AppPrefs.getInstance().getUploadState("101", "702", "1002"));
    }

    @Test
    public void cancelStopsTheTranscode() throws Exception {
        SubmitActivity activity = submitScreen();
        // 4 << 20 is 4 MiB, so the transcode is still running when it is cancelled.
        File video = video("long.mp4", 4 << 20);
        pick(activity, 2, video);
        Set<String> before = uploads();
        File output;
        // while the main queue is held, the transcoder halts at its first progress report
        synchronized (Looper.getMainLooper().getQueue()) {
            dialog(activity, "submit_dialog").findViewById(R.id.submit).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            // The output is the single file in the transcode folder; the spin loop waits up to
            // five seconds for its first bytes.
            output = new File(activity.getFilesDir(), "shmusic/transcode").listFiles()[0];
            long deadline = System.currentTimeMillis() + 5000;
            while (output.length() == 0) {
                assertTrue("no transcode", System.currentTimeMillis() < deadline);
            }
            // Closing the upload dialog asks for confirmation, and its positive button cancels.
            dialog(activity, "upload_dialog").findViewById(R.id.close).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(dialog(activity, "upload_dialog"));
        // Half a second of real time and three seconds of looper time give any leftover work a
        // chance to act, so the asserts show nothing more happened: the output is shorter than the
        // input, nothing was stored, and the status is back to not submitted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(output.length() < video.length());
        assertEquals(before, uploads());
        assertEquals(activity.getString(R.string.submit_not_submit), status(activity, 2));
    }

    @Test
    public void topicTakesAVideoOnlyWithoutOneOrAfterAFailedFirstReview() throws Exception {
        // States 0, 1 and 3 show cyan, while 4 and 2 show red; only state 2 makes a tap open a
        // dialog, the ChangeFaceDialog chooser.
        int[] states = {0, 1, 3, 4, 2};
        int[] colours = {R.color.cyan, R.color.cyan, R.color.cyan, R.color.red, R.color.red};
        for (int i = 0; i < states.length; i++) {
            server.setReviewState("702", "1001", states[i]);
            SubmitActivity activity = submitScreen();
            assertEquals(activity.getResources().getColor(colours[i]), background(row(activity, 1)));
            // The dialog that was latest before the tap; a different latest dialog afterwards
            // means the tap opened one.
            Dialog shown = ShadowDialog.getLatestDialog();
            row(activity, 1).performClick();
            assertEquals("state " + states[i], states[i] == 2, ShadowDialog.getLatestDialog() != shown);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangeFaceDialog);
    }

    @Test
    public void failedUploadOrRefusedSubmissionShowsItsToast() throws Exception {
        SubmitActivity activity = submitScreen();
        File gone = video("gone.mp4", 4096);
        // Deleting the picked file before submitting makes the upload fail, which shows the
        // upload-fail toast and closes the upload dialog.
        pick(activity, 2, gone);
        gone.delete();
        dialog(activity, "submit_dialog").findViewById(R.id.submit).performClick();
        runUntil(() -> activity.getString(R.string.submit_upload_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog(activity, "upload_dialog"));

        pick(activity, 1, video("again.mp4", 4096));
        // Setting topic 1001's review state to 0 after picking makes the server refuse the
        // submission, and its message is shown as a toast.
        server.setReviewState("702", "1001", 0);
        dialog(activity, "submit_dialog").findViewById(R.id.submit).performClick();
        runUntil(() -> "A video for this topic is submitted already".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog(activity, "upload_dialog"));
    }

    @Test
    public void anUploadThatEndsLeavesTheOthersPolled() throws Exception {
        // "Aa" and "BB" hash alike, so the uploader polls the missing file first
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Aa.mp4").getPath();
        String video = video("BB.mp4", 4096).getPath();
        // A one-element array, so the anonymous listener can record the last status reported for
        // the real video.
        int[] last = {-1};
        UploadManager.UploadListener listener = new UploadManager.UploadListener() {
            @Override
            public void onUploadStatus(String path, int status, float progress, int speed, String errmsg, long uploadId) {
                if (path.equals(video)) last[0] = status;
            }

            @Override
            public void onInitResult(boolean success) {
                // Uploads are started only once the manager reports its init result, the missing
                // file first.
                UploadManager.getInstance().startUpload(missing);
                UploadManager.getInstance().startUpload(video);
            }
        };
        UploadManager.getInstance().addListener(listener);
        UploadManager.getInstance().start();
        // The real video must still reach STATUS_DONE after the missing one's upload has ended.
        runUntil(() -> last[0] == UploadManager.STATUS_DONE);
        // Removing the listener and stopping the manager undo this test's setup on the shared
        // singleton.
        UploadManager.getInstance().removeListener(listener);
        UploadManager.getInstance().stop();
    }

    @Test
    public void declinedOrMissingSavedUploadStartsAfresh() throws Exception {
        File left = video("left.mp4", 2048);
        AppPrefs.getInstance().saveUploadState("101", "702", "1002", left.getPath());
        SubmitActivity activity = submitScreen();
        row(activity, 2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangeFaceDialog);

        // With the saved file deleted, a fresh tap again shows the chooser, and it is showing.
        left.delete();
        ShadowDialog.getLatestDialog().dismiss();
        row(activity, 2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangeFaceDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
