/*
 * Shows the update prompt as a RoboGuice dialog fragment whose arguments carry "force",
 * "version_name" and "version_desc". The dialog is built with no title and cannot be dismissed by
 * touching outside it. It is not cancelable at all when "force" is set. The arguments are copied
 * to fields in onCreateView, and the injected views are filled in once onViewCreated runs. The
 * button handling matches UpdateNoticeDialog: OK posts ShowDownloadEvent, and cancel on a forced
 * update exits the process.
 */
package tv.galsania.onlinegrading.update;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;

public class UpdateNoticeFragment extends RoboDialogFragment implements View.OnClickListener{

    @InjectView(R.id.message) TextView messageView;
    @InjectView(R.id.ok) TextView okButton;
    @InjectView(R.id.cancel) TextView cancelButton;

    private boolean force;
    private String versionName;
    private String versionDesc;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        // The arguments are read here because these fields are only used later, in onViewCreated
        // and onClick.
        force = getArguments().getBoolean("force");
        versionName = getArguments().getString("version_name");
        versionDesc = getArguments().getString("version_desc");

        return inflater.inflate(R.layout.dialog_update_notice,container,false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content is set, and that
        // happens after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // DialogFragment calls onCreateDialog before onCreateView, so the force field is not set
        // yet and the argument is read directly.
        setCancelable(!getArguments().getBoolean("force"));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The @InjectView fields are filled by the superclass call, so text and listeners can only
        // be set after it.
        super.onViewCreated(view, savedInstanceState);

        messageView.setText(getString(R.string.update_message_new_avaliable) + versionName + getString(R.string.update_content)+ versionDesc);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == okButton) {
            dismiss();

            EventBus.getDefault().post(new UpdateEvents.ShowDownloadEvent());

        } else if(v == cancelButton){
            dismiss();

            if(force)
                System.exit(0);
        }
    }
}
