/*
 * Offers submit, preview and, when enabled, record as a dialog that cannot be cancelled. It posts
 * the chosen SubmitAction through EventBus and then closes. The close icon does not dismiss
 * directly: it opens a confirmation alert. Only that alert's OK button closes this dialog, and it
 * posts no action.
 */
package tv.galsania.onlinegrading.dialog2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;

public class SubmitDialog extends RoboDialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {

    @InjectView(R.id.submit)
    TextView submitButton;
    @InjectView(R.id.preview)
    TextView previewButton;
    @InjectView(R.id.record)
    TextView recordButton;
    @InjectView(R.id.close)
    ImageView closeButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_submit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back key and outside touches cannot close it, so every way out goes through one of
        // its buttons.
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The record button shows only when "enable_record" is true. Without arguments it
            // keeps the layout's own visibility.
            recordButton.setVisibility(bundle.getBoolean("enable_record") ?
                    View.VISIBLE : View.GONE);
        }
        submitButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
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

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            EventBus.getDefault().post(SubmitAction.Submit);
        } else if (view == previewButton) {
            EventBus.getDefault().post(SubmitAction.Preview);
        } else if (view == recordButton) {
            EventBus.getDefault().post(SubmitAction.Record);
        } else if (view == closeButton) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.submit_cancel)
                    .setPositiveButton(R.string.ok, this)
                    .setNegativeButton(R.string.cancel, this)
                    .create()
                    .show();
            // Returns early so this dialog stays up behind the confirmation alert until the user
            // answers.
            return;
        }

        dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel on the alert closes only the alert itself, and this dialog stays open.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            //yes
            dismiss();
        }
    }

    /**
     * The enum value itself is the EventBus event, one value per action button.
     */
    public enum SubmitAction {
        Submit,
        Preview,
        Record
    }
}
