/*
 * Loads the image from the intent's data URI and shows it. On Done it crops the image around its
 * centre, optionally scales it, and saves it to the EXTRA_OUTPUT path, returning that file's URI
 * with RESULT_OK. Cancel, a failed decode or a failed save all return RESULT_CANCELED. onCreate
 * fills source once, and crop and save read it together with the intent extras.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;

/**
 * Crop screen. RoboGuice injects the cancel, done and image views from activity_crop. Done keeps
 * the centre of the image at the asked aspect, scales it to the output size and writes it as a
 * JPEG to the output path.
 */
@ContentView(R.layout.activity_crop)
public class CropActivity extends BusBaseActivity implements View.OnClickListener {

    public static final String EXTRA_ASPECT_X = "aspect_x";
    public static final String EXTRA_ASPECT_Y = "aspect_y";
    public static final String EXTRA_OUTPUT_X = "output_x";
    public static final String EXTRA_OUTPUT_Y = "output_y";
    public static final String EXTRA_OUTPUT = "output";

    @InjectView(R.id.btn_cancel)
    View cancelButton;

    @InjectView(R.id.btn_done)
    View doneButton;

    @InjectView(R.id.image)
    ImageView imageView;

    /**
     * Stays null if opening or decoding fails; onClick checks it before cropping.
     */
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        try {
            // Any exception while opening or decoding is printed and leaves source null, so the
            // screen shows no image.
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                // Closed in finally so the stream is released even if decoding throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageView.setImageBitmap(source);
    }

    @Override
    public void onClick(View v) {
        // crop runs only when source exists, and a false result from save falls through to cancel.
        if (v == doneButton && source != null && save(crop())) {
            // The returned URI is built from the same EXTRA_OUTPUT path that save wrote to.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(getIntent().getStringExtra(EXTRA_OUTPUT)))));
        } else {
            setResult(RESULT_CANCELED);
        }
        // Every click, Done or cancel, ends the activity.
        finish();
    }

    private Bitmap crop() {
        int width = source.getWidth();
        int height = source.getHeight();
        int aspectX = getIntent().getIntExtra(EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(EXTRA_ASPECT_Y, 0);
        // Without an aspect the whole image is kept.
        if (aspectX > 0 && aspectY > 0) {
            // Cross-multiplies to compare width/height with aspectX/aspectY in integers. Example:
            // 1000x600 at 1:1 gives 1000 > 600, so width becomes 600 and the crop starts at x =
            // (1000 - 600) / 2 = 200, y = 0.
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                // Taller or equal image: for example 600x1000 at 4:3 gives height 600*3/4 = 450,
                // starting at y = (1000 - 450) / 2 = 275.
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        int outputX = getIntent().getIntExtra(EXTRA_OUTPUT_X, 0);
        int outputY = getIntent().getIntExtra(EXTRA_OUTPUT_Y, 0);
        // Scales only when both output sizes are positive, to exactly that size with filtering;
        // otherwise the crop keeps its source resolution.
        return outputX > 0 && outputY > 0 ? Bitmap.createScaledBitmap(cropped, outputX, outputY, true) : cropped;
    }

    private boolean save(Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(getIntent().getStringExtra(EXTRA_OUTPUT));
            try {
                // JPEG at quality 90; a false result from compress, or any exception, makes save
                // return false.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
