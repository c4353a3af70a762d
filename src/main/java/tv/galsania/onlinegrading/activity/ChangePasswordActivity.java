/*
 * Changes the account password. onClick checks that the current and new password fields are both
 * filled, then sends them through the change-password request with the spinner showing. onResult
 * hides the spinner first. It then either toasts the server message and finishes, or shows the
 * message in the tip bar and keeps the form. No result code is set on finish.
 */
package tv.galsania.onlinegrading.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructChangePassword;
import tv.galsania.onlinegrading.ui.TipBar;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends BusBaseActivity implements BaseStruct.ResultListener {
    @InjectView(R.id.password)
    EditText passwordInput;
    @InjectView(R.id.new_password)
    EditText newPasswordInput;
    @InjectView(R.id.wait)
    LoadingProgress progressBar;
    @InjectView(R.id.tip)
    TextView tipView;

    @Inject
    TipBar messageHelper;

    private StructChangePassword changePasswordStruct = new StructChangePassword();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.login_change_password);
        // The tip bar needs its label before onClick can report an empty field.
        messageHelper.setLabel(tipView);
        changePasswordStruct.addOnResultListener(this);
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        messageHelper.cancelHide();
        changePasswordStruct.removeOnResultListener(this);
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode code, String message) {
        // Hidden on both paths, so the form is usable again after a failure.
        progressBar.hide();
        if(code == BaseStruct.ResultCode.Success) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            messageHelper.show(message);
        }
    }

    public void onClick(View view) {
        if(view.getId() == R.id.ok) {
            String password = passwordInput.getText().toString();
            // Fields are checked in order, current then new, and the first empty one takes focus;
            // no other rule, such as length or differing from the old password, is applied here.
            if(password.length() == 0) {
                messageHelper.showResource(R.string.password_origin);
                passwordInput.requestFocus();
            } else {
                String newPassword = newPasswordInput.getText().toString();
                if(newPassword.length() == 0) {
                    messageHelper.showResource(R.string.password_new_empty);
                    newPasswordInput.requestFocus();
                } else {
                    changePasswordStruct.setInfo(password, newPassword);
                    changePasswordStruct.request();
                    progressBar.show();
                }
            }
        }
    }
}
