/*
 * Title-less dialog offering two choices, capturing new media or picking existing media, with
 * image or video icons. A tap posts a ChangeFaceEvent with the chosen action to the default
 * EventBus and then dismisses. The media type given to the constructor only changes the icons and
 * text; it is not put in the event.
 */
package tv.galsania.onlinegrading.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import tv.galsania.onlinegrading.R;

public class ChangeFaceDialog extends Dialog implements View.OnClickListener {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public static final int ACTION_TAKE_PICTURE = 1;
    public static final int ACTION_SELECT_IMAGE = 2;

    private final int mediaType;

    private TextView takePictureView;
    private TextView selectImageView;

    public ChangeFaceDialog(Context context, int type) {
        super(context);
        mediaType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before super.onCreate and setContentView, since
        // Android rejects window features requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_face);

        takePictureView = (TextView)findViewById(R.id.take_picture);
        selectImageView = (TextView)findViewById(R.id.select_image);

        // Video mode swaps both icons but only the take-picture label; the select label keeps the
        // text from the layout.
        if(mediaType == TYPE_VIDEO) {
            takePictureView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_take_video, 0, 0);
            selectImageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_select_video, 0, 0);
            takePictureView.setText(R.string.face_take_video);
        }

        takePictureView.setOnClickListener(this);
        selectImageView.setOnClickListener(this);

        // Back and taps outside close the dialog without posting any event.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        if(view == takePictureView) {
            EventBus.getDefault().post(new ChangeFaceEvent(ACTION_TAKE_PICTURE));
            dismiss();
        } else if(view == selectImageView) {
            EventBus.getDefault().post(new ChangeFaceEvent(ACTION_SELECT_IMAGE));
            dismiss();
        }
    }

    public static class ChangeFaceEvent {
        public int type;

        public ChangeFaceEvent(int action) {
            type = action;
        }
    }
}
