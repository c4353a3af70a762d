/*
 * Shows the same update prompt as an AlertDialog that takes its values from a Bundle ("force",
 * "version_name", "version_desc") at construction. Its window type is a system alert, so it can be
 * shown from a context that is not an activity. OK dismisses the dialog and posts
 * ShowDownloadEvent on the default EventBus. Cancel dismisses it, and for a forced update it ends
 * the whole process with System.exit(0).
 */
package tv.galsania.onlinegrading.update;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import tv.galsania.onlinegrading.R;

public class UpdateNoticeDialog extends AlertDialog implements View.OnClickListener{

    TextView messageView;
    TextView okButton;
    TextView cancelButton;

    private boolean force;
    private String versionName;
    private String versionDesc;

    public UpdateNoticeDialog(Context context, Bundle args) {
        super(context, R.style.Theme_AppCompat_Dialog);

        force = args.getBoolean("force");
        versionName = args.getString("version_name");
        versionDesc = args.getString("version_desc");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A system-alert window lets the dialog appear above other apps without an activity token,
        // but Android needs the overlay permission for it.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);


        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_update_notice);

        // For a forced update the back key cannot cancel the dialog, and a touch outside it never
        // dismisses it in either case.
        setCancelable(!force);
        setCanceledOnTouchOutside(false);

        messageView = (TextView)findViewById(R.id.message);
        okButton = (TextView)findViewById(R.id.ok);
        cancelButton = (TextView)findViewById(R.id.cancel);


        messageView.setText(getContext().getString(R.string.update_message_new_avaliable) + versionName + getContext().getString(R.string.update_content)+ versionDesc);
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
