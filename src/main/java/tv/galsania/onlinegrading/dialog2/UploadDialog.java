/*
 * Uploads a recorded video through UploadManager, first transcoding it to 720p when that applies,
 * and then submits the resulting upload id with StructSubmit. It shows progress in one bar and
 * closes when done, failed or cancelled. Transcoding and uploader initialization run side by side.
 * onInitResult and the transcode callbacks share the transcoding, transcodeFinished and
 * initialized flags, so whichever finishes second calls startUpload. Outcomes leave through
 * EventBus as ResultEvent, UploadCompleteEvent or UploadFailedEvent. AppPrefs keeps an upload
 * state for the lesson, activity and course until a submit succeeds.
 */
package tv.galsania.onlinegrading.dialog2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import jalrovio.util.LogUtil;

import jalrovio.util.FileUtil;

import net.ypresto.androidtranscoder.engine.MediaTranscoderEngine;
import net.ypresto.androidtranscoder.engine.PassThroughTrackTranscoder;
import net.ypresto.androidtranscoder.engine.VideoTrackTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructSubmit;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.upload.MediaTranscoder;
import tv.galsania.onlinegrading.upload.UploadManager;

public class UploadDialog extends RoboDialogFragment implements DialogInterface.OnClickListener,
        View.OnClickListener, BaseStruct.ResultListener, MediaTranscoder.TranscodeListener,
        UploadManager.UploadListener {

    @InjectView(R.id.progress)
    ProgressBar progressBar;
    @InjectView(R.id.status)
    TextView statusText;
    @InjectView(R.id.close)
    ImageView closeButton;

    private String path, activityId, courseId, lessonId;
    private String transcodedPath;
    /**
     * Once cancelled is set, every later transcode callback does nothing. initialized and
     * transcodeFinished are the two halves of the handshake that starts the upload.
     */
    private boolean transcoding, transcodeFinished, initialized, cancelled;
    private StructSubmit submitStruct;

    public UploadDialog() {
        submitStruct = new StructSubmit();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_upload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCancelable(false);
        // Keeps the screen on during the transcode and upload. onDestroyView clears the flag again
        // with setFlags(0, mask).
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        path = getArguments().getString("path");
        activityId = getArguments().getString("aid");
        courseId = getArguments().getString("ecid");
        lessonId = getArguments().getString("lid");

        transcodedPath = null;
        transcoding = false;
        transcodeFinished = false;
        initialized = false;
        cancelled = false;

        submitStruct.addOnResultListener(this);

        closeButton.setOnClickListener(this);

        // The transcode starts before the uploader does. A transcode that throws at once has
        // therefore already marked itself finished, with transcodedPath null, before onInitResult
        // can run.
        startTranscode();

        UploadManager.getInstance().addListener(this);
        UploadManager.getInstance().start();
    }

    private void startTranscode() {
        File sourceFile = new File(path);
        // The transcode is skipped when the file is missing, when its folder name contains the
        // record or transcode folder string, or below API 18. transcoding then stays false, and
        // onInitResult uploads the original path.
        if (sourceFile.exists() &&
                !sourceFile.getParent().contains(getString(R.string.submit_record)) &&
                !sourceFile.getParent().contains(getString(R.string.submit_transcode)) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            transcoding = true;
            try {
                FileDescriptor sourceFD = getActivity().getContentResolver()
                        .openFileDescriptor(Uri.fromFile(sourceFile), "r").getFileDescriptor();
                File destFileDir = FileUtil.getDir(getActivity(),
                        "shmusic/" + getString(R.string.submit_transcode));
                if (destFileDir == null) {
                    destFileDir = FileUtil.createDir(getActivity(),
                            getString(R.string.submit_transcode), true);
                }
                File destFile = new File(destFileDir,
                        new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
                                Locale.getDefault()).format(Calendar.getInstance().getTime()) + ".mp4");
                destFile.createNewFile();
                // Set before the transcode starts, because cancelUpload reads a non-null
                // transcodedPath with transcodeFinished still false as a transcode in progress.
                transcodedPath = destFile.getAbsolutePath();

                // Clears any saved state for this lesson, activity and course. A new state is
                // saved only when the upload actually starts.
                AppPrefs.getInstance().removeUploadState(lessonId, activityId, courseId);
                MediaTranscoder.getInstance().transcodeDescriptor(
                        sourceFD, transcodedPath, MediaFormatStrategyPresets.createAndroid720pStrategy(),
                        this);
            } catch (Exception e) {
                e.printStackTrace();
                // No transcode callback will come, so fall back to the original file as a failed
                // transcode does.
                onTranscodeFailed(e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        getActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        submitStruct.removeOnResultListener(this);
        UploadManager.getInstance().removeListener(this);
        // Stops the shared UploadManager whenever the view goes away, whatever state the upload is
        // in.
        UploadManager.getInstance().stop();
        super.onDestroyView();
    }

    @Override
    public void onProgress(double progress) {
        // Maps transcode progress onto the first half of the bar. A reported 0.5 gives (int)(0.5 *
        // 100 / 2) = 25, and 1.0 gives 50.
        int number = (int) (progress * 100 / 2);
        LogUtil.verbose("UploadDialog", "transcode progress" + number);
        if (!cancelled) {
            progressBar.setProgress(number);
            statusText.setText(getString(R.string.upload_progress, number));
        }
    }

    @Override
    public void onTranscodeCompleted() {
        if (!cancelled) {
            transcodeFinished = true;
            // If the uploader is not ready yet, onInitResult starts the upload from transcodedPath
            // later.
            if (initialized) {
                AppPrefs.getInstance().saveUploadState(lessonId, activityId, courseId, transcodedPath);
                UploadManager.getInstance().startUpload(transcodedPath);
            }
        }
    }

    @Override
    public void onTranscodeFailed(Exception exception) {
        if (!cancelled) {
            transcodeFinished = true;
            // With transcodedPath cleared, onInitResult and cancelUpload fall back to the original
            // path.
            transcodedPath = null;
            if (initialized) {
                UploadManager.getInstance().startUpload(path);
            }
        }
    }

    @Override
    public void onResult(BaseStruct source, BaseStruct.ResultCode result, String error) {
        // On failure the error text is shown as a toast and the saved upload state is kept. Either
        // way the result is posted and the dialog closes.
        if (result != BaseStruct.ResultCode.Success) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        } else {
            AppPrefs.getInstance().removeUploadState(lessonId, activityId, courseId);
        }
        EventBus.getDefault().post(new ResultEvent(result));
        dismiss();
    }

    @Override
    public void onUploadStatus(String path, int status, float progress, int speed,
                               String errmsg, long uploadId) {
        LogUtil.verbose("UploadDialog", "path:" + path + ", status:" + status + ", uploadid=" + uploadId);
        // this.path is cleared after a terminal status, so later callbacks are ignored.
        if (!(this.path == null)) {

            // after transcoding, the upload fills the second half of the bar
            if (status == UploadManager.STATUS_UPLOADING) {
                progressBar.setProgress(transcodeFinished ? 50 : 0);
                statusText.setText(getString(R.string.upload_progress, transcodeFinished ? 50 : 0));
            } else {
                // The cast binds before the division, so this is integer math. With
                // transcodeFinished and progress 81.7 the bar shows 81 / 2 + 50 = 90; without it,
                // 81. transcodeFinished is also true after a failed transcode, so the halved scale
                // applies then too. The cap means the bar never reads 100.
                int percent = transcodeFinished ? (int) progress / 2 + 50 : (int) progress;
                percent = Math.min(percent, 99);
                progressBar.setProgress(percent);
                statusText.setText(getString(R.string.upload_progress, percent));
            }

            // 2 and 5 end the upload without a result, 6 means it finished
            if (status == UploadManager.STATUS_START_FAILED ||
                    status == UploadManager.STATUS_FAILED) {
                EventBus.getDefault().post(new UploadFailedEvent());
                this.path = null;
                dismiss();
            } else if (status == UploadManager.STATUS_DONE) {
                // An upload id of 0 ends here with UploadCompleteEvent and no submit. Any other id
                // goes through submitStruct, and onResult closes the dialog once the request
                // answers.
                if (uploadId == 0) {
                    EventBus.getDefault().post(new UploadCompleteEvent());
                    this.path = null;
                    dismiss();
                } else {
                    submitStruct.setInfo(activityId, courseId, uploadId);
                    submitStruct.request();
                    // path is cleared without dismissing, so status callbacks are ignored while
                    // the submit is pending.
                    this.path = null;
                }
            }

        }
    }

    @Override
    public void onInitResult(boolean success) {
        LogUtil.verbose("UploadDialog", "init " + success + ", start path:" + path);
        if (success) {
            initialized = true;
            // The upload starts here only if no transcode is running; otherwise the transcode
            // callback starts it. If init fails, initialized stays false and no upload starts.
            if (!transcoding || transcodeFinished) {
                String uploadPath = transcodedPath != null ? transcodedPath : path;
                AppPrefs.getInstance().saveUploadState(lessonId, activityId, courseId, uploadPath);
                UploadManager.getInstance().startUpload(uploadPath);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the alert's OK button cancels and closes; its Cancel button just closes the alert.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            //yes
            cancelUpload();
            dismiss();
        }
    }

    private void cancelUpload() {
        // Set first, so transcode callbacks that still arrive neither mark the transcode finished
        // nor start an upload.
        cancelled = true;
        if (transcodedPath != null && !transcodeFinished) {
            // stop the running transcode by setting the engine's internal flags
            try {
                // Reflection reads MediaTranscoder's private engine field, then objects held by
                // the engine, and sets a boolean field to true on each. Any missing field or type
                // mismatch lands in the catch and is only logged.
                Field field = MediaTranscoder.class.getDeclaredField("engine");
                field.setAccessible(true);
                Object engine = field.get(MediaTranscoder.getInstance());
                field = MediaTranscoderEngine.class.getDeclaredField("f");
                field.setAccessible(true);
                Object obj = field.get(engine);
                // Which field name is set depends on whether the held object is a
                // PassThroughTrackTranscoder or not.
                if (obj instanceof PassThroughTrackTranscoder) {
                    field = PassThroughTrackTranscoder.class.getDeclaredField("i");
                } else {
                    field = VideoTrackTranscoder.class.getDeclaredField("s");
                }
                field.setAccessible(true);
                field.set(obj, true);

                field = MediaTranscoderEngine.class.getDeclaredField("g");
                field.setAccessible(true);
                obj = field.get(engine);
                field = PassThroughTrackTranscoder.class.getDeclaredField("i");
                field.setAccessible(true);
                field.set(obj, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no transcode in progress, the upload of the transcoded file, or else the
            // original file, is stopped. When both paths are null, nothing is stopped.
            String uploadPath = transcodedPath != null ? transcodedPath : path;
            if (uploadPath != null) {
                UploadManager.getInstance().stopUpload(uploadPath);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            // Closing is confirmed first, so the upload keeps running until the alert's OK button
            // calls cancelUpload.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.submit_cancel)
                    .setPositiveButton(R.string.ok, this)
                    .setNegativeButton(R.string.cancel, this)
                    .create()
                    .show();
        }
    }

    public static class ResultEvent {
        public BaseStruct.ResultCode code;

        public ResultEvent(BaseStruct.ResultCode code) {
            this.code = code;
        }
    }

    public static class UploadCompleteEvent {
    }

    public static class UploadFailedEvent {
    }
}
