/*
 * Records a short MPEG-4 video from the back camera. When the preview surface is created, the
 * camera opens, the display orientation is computed and a recording size is picked. Checking the
 * toggle starts a MediaRecorder on the unlocked camera. Unchecking it, or pressing Back, stops the
 * recorder and returns the file as the "path" extra with RESULT_OK. When the surface is destroyed,
 * recording stops and the camera is released. recorder is non-null only while a recording runs,
 * and camera only while the preview is open.
 */
package tv.galsania.onlinegrading.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jalrovio.util.FileUtil;
import jalrovio.util.LogUtil;
import tv.galsania.onlinegrading.R;

/**
 * 拍摄短视频的界面
 */
public class RecordActivity extends BusBaseActivity implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
        SurfaceHolder.Callback, CompoundButton.OnCheckedChangeListener {

    /**
     * Message codes for the timer handler; startRecording sends MSG_STARTED once recording has
     * begun.
     */
    static final int MSG_STARTED = 1;
    static final int MSG_TICK = 2;

    ToggleButton recordToggle;
    SurfaceView preview;
    TextView durationView;
    MediaRecorder recorder;
    private Camera camera;
    /**
     * First supported video size, set only on Honeycomb and later; setVideoSize uses it under the
     * same version check.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Computed in startPreview and reused as the recorder's orientation hint, so the file is
     * tagged with the preview's rotation.
     */
    private int displayOrientation;
    /**
     * Path of the latest recording, returned to the caller by finishWithResult.
     */
    private String outputPath;

    private Handler handler = new RecordTimerHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and translucent format are set on the window before super.onCreate
        // and setContentView attach the content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        recordToggle = (ToggleButton) findViewById(R.id.toggle);
        preview = (SurfaceView) findViewById(R.id.surface);
        durationView = (TextView) findViewById(R.id.duration);

        recordToggle.setOnCheckedChangeListener(this);

        SurfaceHolder holder = preview.getHolder();
        holder.addCallback(this);
        // Push buffers are needed for camera preview on older platforms; newer ones set this on
        // their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending timer messages so none touches views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder is stopped before the camera is released, because the recorder holds the
        // camera while recording.
        stopRecording();
        releaseCamera();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                camera = Camera.open();
            }
            camera.setPreviewDisplay(holder);
            // Maps the display rotation constant to degrees for the orientation maths below.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
                // Example: a front camera with orientation 270 at ROTATION_0 gives
                // (270+0)%360=270, then (360-270)%360=90.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // compensate the mirror
                    displayOrientation = (info.orientation + degrees) % 360;
                    displayOrientation = (360 - displayOrientation) % 360;
                } else {
                    // back-facing
                    displayOrientation = (info.orientation - degrees + 360) % 360;
                }
                camera.setDisplayOrientation(displayOrientation);
            }
            Camera.Parameters parameters = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                parameters = camera.getParameters();
                List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
                // A camera without separate video sizes records at its preview sizes.
                if (videoSizes == null) {
                    videoSizes = parameters.getSupportedPreviewSizes();
                }
                // The first listed size is taken as it comes, without sorting.
                previewWidth = videoSizes.get(0).width;
                previewHeight = videoSizes.get(0).height;
            }
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void startRecording() {
        try {
            // Unlocking lets MediaRecorder take the camera; it must precede setCamera, and the
            // failure path locks it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.reset();
            recorder.setCamera(camera);
            // Sources are set before setProfile, which then sets the output format, encoders and
            // bit rates.
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile cProfile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cProfile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_720P);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                cProfile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_HIGH);
            } else {
                cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            }
            // Overrides the profile's container and codecs: AAC audio from Gingerbread MR1 on,
            // AMR-NB before that, and H.264 video.
            cProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                cProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            } else {
                cProfile.audioCodec = MediaRecorder.AudioEncoder.AMR_NB;
            }
            cProfile.videoCodec = MediaRecorder.VideoEncoder.H264;

            recorder.setProfile(cProfile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                recorder.setOrientationHint(displayOrientation);
            }

            // Falls back to creating the directory when the lookup returns null.
            File outputDir = FileUtil.getDir(this, "shmusic/" + getString(R.string.submit_record));
            if (outputDir == null) {
                outputDir = FileUtil.createDir(this, getString(R.string.submit_record), true);
            }
            SimpleDateFormat recordNameFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            // Names the file by the current time as year-month-day_hour-minute-second.mp4.
            outputPath = outputDir.getPath() + "/" + recordNameFormat.format(Calendar.getInstance().getTime()) + ".mp4";
            recorder.setOutputFile(outputPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Replaces the profile's frame size with the size picked in startPreview.
                recorder.setVideoSize(previewWidth, previewHeight);
            }
            // 8 * 1024 * 1024 = 8,388,608 bits per second, overriding the profile's rate.
            recorder.setVideoEncodingBitRate(8 * 1024 * 1024);
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.setOnErrorListener(this);
            recorder.setOnInfoListener(this);
            // Every setter above must come before prepare, and prepare before start.
            recorder.prepare();
            recorder.start();

            // The handler is told only after start returned without throwing.
            handler.sendEmptyMessage(MSG_STARTED);
        } catch (Exception e) {
            e.printStackTrace();
            // The half set-up recorder is released and the camera locked again. The screen then
            // says so and closes, since Back would not leave it without a recording.
            releaseRecorder();
            if (camera != null) {
                camera.lock();
            }
            Toast.makeText(this, R.string.submit_record_fail, Toast.LENGTH_SHORT).show();
            finish();
        }
    }



    /**
     * Returns true only when a recorder existed and stopped without throwing; stopping before any
     * data is written makes MediaRecorder.stop throw. Pending timer messages are dropped and the
     * duration is hidden in every case.
     */
    private boolean stopRecording() {
        boolean success = false;
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A recorder whose stop failed is still released.
            releaseRecorder();
        }
        handler.removeCallbacksAndMessages(null);
        durationView.setVisibility(View.GONE);
        return success;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked starts a recording; unchecked tries to stop it and return the file.
        if (isChecked) {
            startRecording();
        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // Sets the result and finishes only after a clean stop; otherwise the screen stays open.
        if (stopRecording()) {
            Intent data = new Intent();
            data.putExtra("path", outputPath);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back closes the screen only through finishWithResult.
        finishWithResult();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Recorder errors and info are only logged; nothing here stops or restarts the recording.
        LogUtil.verbose("MainActivity", "error what=" + what + ",extra=" + extra);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        LogUtil.verbose("MainActivity", "info what=" + what + ",extra=" + extra);
    }

}
