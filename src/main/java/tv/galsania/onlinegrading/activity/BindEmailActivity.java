/*
 * Binds an email address to the account. onClick checks the input locally, then sends it through
 * the bind-email request and waits for onResult. Empty and malformed addresses are reported in the
 * tip bar without sending a request. Success toasts the server message and finishes with
 * RESULT_OK; failure hides the spinner, shows the message and leaves the form open for another
 * try.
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
import tv.galsania.onlinegrading.struct.impl.StructBindEmail;
import tv.galsania.onlinegrading.ui.EmailValidator;
import tv.galsania.onlinegrading.ui.TipBar;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_bind_email)
public class BindEmailActivity extends BusBaseActivity implements BaseStruct.ResultListener {
    @InjectView(R.id.email)
    EditText emailInput;
    @InjectView(R.id.tip)
    TextView tipView;
    @InjectView(R.id.wait)
    LoadingProgress progressBar;

    @Inject
    TipBar messageHelper;

    private StructBindEmail bindEmailStruct = new StructBindEmail();

    private void onCreaeEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.bind_email_title);
        // Points the tip bar at the inline tip view before any message can be shown.
        messageHelper.setLabel(tipView);
        bindEmailStruct.addOnResultListener(this);
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        bindEmailStruct.removeOnResultListener(this);
        messageHelper.cancelHide();
    }

    public void onClick(View view) {
        if(view.getId() == R.id.ok) {
            // Clears the previous tip so only the outcome of this attempt is visible.
            messageHelper.hide();
            String email = emailInput.getText().toString();
            // The empty check runs first, so an empty field gets its own message rather than the
            // invalid-email one.
            if(email.length() == 0) {
                messageHelper.showResource(R.string.login_empty_email);
                emailInput.requestFocus();
            } else if(EmailValidator.isInvalidEmail(email)) {
                messageHelper.showResource(R.string.login_wrong_email);
                emailInput.requestFocus();
            } else {
                bindEmailStruct.setInfo(email);
                bindEmailStruct.request();
                progressBar.show();
            }
        }
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode code, String message) {
        // The spinner is left showing on success because the activity finishes right away.
        if(code == BaseStruct.ResultCode.Success) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            progressBar.hide();
            messageHelper.show(message);
        }
    }
}
