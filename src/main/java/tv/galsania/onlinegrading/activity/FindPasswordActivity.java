/*
 * Password-recovery screen with two modes picked by a radio group. In phone mode the user enters a
 * phone number, an SMS code and a new password. In email mode the user gives only an email
 * address. The request-code button sends the phone number through verifyCodeStruct and starts a
 * 60-unit countdown, driven by a Handler whose callback gets this activity. The confirm button
 * validates the fields of the active mode, then calls either resetPasswordStruct or
 * findPasswordByEmailStruct. Both of those report back to onResult, while verifyCodeStruct has no
 * listener here. Listeners are added in the create event, and the destroy event removes them and
 * clears pending handler messages.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.analytics.Analytics;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructFindPasswordByEmail;
import tv.galsania.onlinegrading.struct.impl.StructResetPassword;
import tv.galsania.onlinegrading.struct.impl.StructVerifyCode;
import tv.galsania.onlinegrading.ui.EmailValidator;
import tv.galsania.onlinegrading.ui.TipBar;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_find_password)
public class FindPasswordActivity extends BusBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, BaseStruct.ResultListener {
    /**
     * Adds a single text item, always shown as an action, that onOptionsItemSelected treats as
     * "close this screen".
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item group 0, id 0 is matched in onOptionsItemSelected.
        MenuItemCompat.setShowAsAction(menu.add(0, 0, 1, R.string.login), MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Only the item with group 0 and id 0 is handled here: it just finishes the activity, and
     * every other item goes to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        if (item.getGroupId() == 0 && item.getItemId() == 0) {
            finish();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @InjectView(R.id.phone) EditText phoneInput;
    @InjectView(R.id.code) EditText codeInput;
    @InjectView(R.id.request_code) TextView requestCodeButton;
    @InjectView(R.id.password) EditText passwordInput;
    @InjectView(R.id.confirm) TextView confirmButton;
    @InjectView(R.id.tip) TextView tipView;
    @InjectView(R.id.wait) LoadingProgress waitProgress;
    @InjectView(R.id.line_code) View lineCodeView;
    @InjectView(R.id.email) TextView emailInput;
    @InjectView(R.id.method) RadioGroup methodGroup;

    /**
     * The phone radio button is checked before the checked-change listener is attached at the end,
     * so onCheckedChanged does not run for this first selection. That is why the phone-mode
     * visibility and focus are set by hand here. The confirm button keeps its layout text until
     * the mode is first switched.
     */
    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.login_forget_password_title);
        tipPresenter.setLabel(tipView);
        methodGroup.check(R.id.by_phone);
        phoneInput.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.GONE);
        lineCodeView.setVisibility(View.VISIBLE);
        phoneInput.requestFocus();

        methodGroup.setOnCheckedChangeListener(this);
        requestCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Only the reset and email structs get this listener, so verification-code replies never
        // reach onResult.
        resetPasswordStruct.addOnResultListener(this);
        findPasswordByEmailStruct.addOnResultListener(this);
    }

    /**
     * Removing all callbacks and messages stops the countdown callback from running against a
     * destroyed activity. Removing the listeners stops struct results from arriving after this
     * point.
     */
    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        tipPresenter.cancelHide();
        handler.removeCallbacksAndMessages(null);
        resetPasswordStruct.removeOnResultListener(this);
        findPasswordByEmailStruct.removeOnResultListener(this);
    }

    /**
     * Any view's window token works for hiding the keyboard, since all these views share one
     * window.
     */
    @Override public void onClick(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

        if (v == requestCodeButton) {
            // A positive countdown means a code was requested recently, so further taps are
            // ignored until it reaches zero.
            if (countdown <= 0) {
                tipPresenter.hide();
                String phone = phoneInput.getText().toString();
                // The only check is length: a 10-character entry shows the wrong-phone tip, while
                // any entry of 11 or more characters is sent as it is.
                if (phone.length() < 11) {
                    tipPresenter.showResource(R.string.login_wrong_phone);
                    phoneInput.requestFocus();
                } else {
                    verifyCodeStruct.setPhone(phone);
                    // The countdown and the "code sent" tip start right after the request goes
                    // out, without waiting for a reply.
                    verifyCodeStruct.request();
                    startCountdown();
                    tipPresenter.show(getString(R.string.register_code_sent));
                    codeInput.requestFocus();

                    Analytics.sendVerifyCode(this, Analytics.LoginType.ByKeybord);
                }
            }
        } else if (v == confirmButton) {
            tipPresenter.hide();
            // The checks run in a fixed order, and each is tied to the active mode so hidden
            // fields are ignored. Phone mode checks phone, then password, then code for emptiness.
            // Email mode checks that the email is not empty and then its format. The first failing
            // check shows its tip, focuses its field and stops there.
            int methodId = methodGroup.getCheckedRadioButtonId();
            String phone = phoneInput.getText().toString();
            if (methodId == R.id.by_phone && phone.length() == 0) {
                tipPresenter.showResource(R.string.login_wrong_phone);
                phoneInput.requestFocus();
            } else {
                String password = passwordInput.getText().toString();
                if (methodId == R.id.by_phone && password.length() == 0) {
                    tipPresenter.showResource(R.string.login_pwd_empty);
                    passwordInput.requestFocus();
                } else {
                    String code = codeInput.getText().toString();
                    if (methodId == R.id.by_phone && code.length() == 0) {
                        tipPresenter.showResource(R.string.register_code_empty);
                        codeInput.requestFocus();
                    } else {
                        String email = emailInput.getText().toString();
                        if (methodId == R.id.by_email && email.length() == 0) {
                            tipPresenter.showResource(R.string.login_empty_email);
                            emailInput.requestFocus();
                        } else if (methodId == R.id.by_email && EmailValidator.isInvalidEmail(email)) {
                            tipPresenter.showResource(R.string.login_wrong_email);
                            emailInput.requestFocus();
                        } else {
                            // The progress indicator is hidden again in onResult, whichever struct
                            // answers.
                            waitProgress.show();
                            if (methodId == R.id.by_phone) {
                                resetPasswordStruct.setInfo(phone, password, code);
                                resetPasswordStruct.request();
                            } else {
                                findPasswordByEmailStruct.setInfo(email);
                                findPasswordByEmailStruct.request();
                            }

                            // Logged once per submitted request, in either mode.
                            Analytics.register(this, Analytics.LoginType.ByKeybord);
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches which inputs are visible and relabels the confirm button. Email mode hides the
     * phone, password and code-line views and shows the email field.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.by_phone) {
            phoneInput.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.GONE);
            lineCodeView.setVisibility(View.VISIBLE);
            phoneInput.requestFocus();
            confirmButton.setText(R.string.login_reset_password_confirm);
        } else {
            phoneInput.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            emailInput.setVisibility(View.VISIBLE);
            lineCodeView.setVisibility(View.GONE);
            emailInput.requestFocus();
            confirmButton.setText(R.string.login_find_password);
        }
    }

    /**
     * Success shows the server message as a toast and closes the screen. Any other result keeps
     * the screen open with the message in the tip bar. The progress indicator is hidden in both
     * cases.
     */
    @Override public void onResult(BaseStruct struct, BaseStruct.ResultCode resultCode, String msg) {
        if (resultCode == BaseStruct.ResultCode.Success) {
            Toast.makeText(FindPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            tipPresenter.show(msg);
        }
        waitProgress.hide();
    }

    @Inject TipBar tipPresenter;
    private StructVerifyCode verifyCodeStruct = new StructVerifyCode();
    private StructResetPassword resetPasswordStruct = new StructResetPassword();
    private StructFindPasswordByEmail findPasswordByEmailStruct = new StructFindPasswordByEmail();
    /**
     * Set to 60 by startCountdown. While it is above zero, onClick ignores new code requests.
     */
    int countdown;

    /**
     * Disables the request button and posts message 0 right away, handing the countdown to the
     * handler callback.
     */
    private void startCountdown() {
        countdown = 60;
        requestCodeButton.setEnabled(false);
        handler.sendEmptyMessage(0);
    }

    /**
     * Must stay declared before handler: field initializers run in text order, so the Handler
     * would otherwise be built with a null callback.
     */
    private Handler.Callback handlerCallback = new FindPasswordCountdownCallback(this);

    Handler handler = new Handler(handlerCallback);

    private int retryCount;
}
