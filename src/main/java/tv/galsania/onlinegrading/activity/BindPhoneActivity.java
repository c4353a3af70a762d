/*
 * Binds a phone number to the account in two steps that share one result listener. Tapping
 * request_code asks for a verification code for the entered number and starts a countdown from 60
 * through the handler. Tapping ok sends the number and code through the bind request. onResult
 * treats only a successful bind as completion, toasting and finishing with RESULT_OK. Every other
 * result, including any from the code request, is shown in the tip bar and hides the spinner.
 */
package tv.galsania.onlinegrading.activity;

import android.os.Handler;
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
import tv.galsania.onlinegrading.struct.impl.StructBindPhone;
import tv.galsania.onlinegrading.struct.impl.StructVerifyCode;
import tv.galsania.onlinegrading.ui.TipBar;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BusBaseActivity implements BaseStruct.ResultListener {
    @InjectView(R.id.phone)
    TextView phoneView;
    @InjectView(R.id.code)
    EditText codeInput;
    @InjectView(R.id.request_code)
    TextView requestCodeButton;
    @InjectView(R.id.tip)
    TextView tipView;
    @InjectView(R.id.wait)
    LoadingProgress progressBar;

    @Inject
    TipBar messageHelper;

    /**
     * Remaining countdown steps; startCountdown sets it to 60, and while it is above zero further
     * code requests are ignored.
     */
    int countdown;

    private StructVerifyCode verifyCodeStruct = new StructVerifyCode();
    private StructBindPhone bindPhoneStruct = new StructBindPhone();

    /**
     * The handler passes its messages to this callback, which is given this activity.
     */
    private Handler.Callback callback = new BindPhoneCountdownCallback(this);
    Handler handler = new Handler(callback);

    private void onCreaeEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.bind_phone_title);
        messageHelper.setLabel(tipView);
        verifyCodeStruct.addOnResultListener(this);
        bindPhoneStruct.addOnResultListener(this);
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        verifyCodeStruct.removeOnResultListener(this);
        bindPhoneStruct.removeOnResultListener(this);
        messageHelper.cancelHide();
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode code, String message) {
        // Checking the struct separates a bind result from a code-request result, since both
        // arrive here.
        if(struct == bindPhoneStruct && code == BaseStruct.ResultCode.Success) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            messageHelper.show(message);
            progressBar.hide();
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.ok) {
            messageHelper.hide();
            // Submit phone number and verify code.
            String phone = phoneView.getText().toString();
            // Only emptiness is checked here, while the code request also requires at least 11
            // characters.
            if(phone.length() == 0) {
                messageHelper.showResource(R.string.login_wrong_phone);
                phoneView.requestFocus();
            } else {
                String code = codeInput.getText().toString();
                if(code.length() == 0) {
                    messageHelper.showResource(R.string.register_code_empty);
                    codeInput.requestFocus();
                } else {
                    bindPhoneStruct.setInfo(phone, code);
                    bindPhoneStruct.request();
                    progressBar.show();
                }
            }
        } else if(id == R.id.request_code) {
            // Repeat taps during the countdown do nothing, not even clear the tip.
            if(countdown > 0) return;
            messageHelper.hide();
            String phone = phoneView.getText().toString();
            if(phone.length() < 11) {
                messageHelper.showResource(R.string.login_wrong_phone);
                phoneView.requestFocus();
            } else {
                verifyCodeStruct.setPhone(phone);
                // The countdown and the code-sent tip start as soon as the request is issued,
                // before its result arrives; a failure result later replaces the tip through
                // onResult.
                verifyCodeStruct.request();
                startCountdown();
                messageHelper.show(getString(R.string.register_code_sent));
                codeInput.requestFocus();
            }
        }
    }

    /**
     * Disables the request button, then posts an empty message with what 0 so the handler hands it
     * to the countdown callback.
     */
    private void startCountdown() {
        countdown = 60;
        requestCodeButton.setEnabled(false);
        handler.sendEmptyMessage(0);
    }
}
