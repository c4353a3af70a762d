package tv.galsania.onlinegrading.activity;

import android.view.View;
import android.widget.ImageView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;

/**
 * Crop screen. RoboGuice injects the cancel, done and image views from activity_crop.
 */
@ContentView(R.layout.activity_crop)
public class CropActivity extends BusBaseActivity {

    @InjectView(R.id.btn_cancel)
    View cancelButton;

    @InjectView(R.id.btn_done)
    View doneButton;

    @InjectView(R.id.image)
    ImageView imageView;

}
