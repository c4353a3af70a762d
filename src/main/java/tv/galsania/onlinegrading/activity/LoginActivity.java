/*
 * Logs a user in with phone and password, or sends them to registration or password recovery.
 * onClick checks that both fields are non-empty, then starts loginStruct and shows a spinner;
 * onResult handles the outcome. A successful login and a registration that returns RESULT_OK
 * without data take the same route: MainActivity opens, or ProtocolActivity if protocol acceptance
 * is not yet recorded, and this screen finishes. Tips go through the injected TipBar, which is
 * bound to tipView at creation.
 */
package tv.galsania.onlinegrading.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import tv.galsania.onlinegrading.analytics.Analytics;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructLogin;
import tv.galsania.onlinegrading.struct.impl.StructMailActivate;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.ui.TipBar;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BusBaseActivity implements View.OnClickListener,
        BaseStruct.ResultListener {

    /**
     * Request code for RegisterActivity, checked in onActivityResult to recognise its result.
     */
    private final static int REQUEST_REGISTER = 1;

    @InjectView(R.id.phone)
    EditText phoneInput;
    @InjectView(R.id.password)
    EditText passwordInput;
    @InjectView(R.id.find_password)
    TextView findPasswordView;
    @InjectView(R.id.login)
    TextView loginButton;
    @InjectView(R.id.tip)
    TextView tipView;
    @InjectView(R.id.wait)
    LoadingProgress loadingProgress;
    @Inject
    TipBar loginHelper;
    private StructLogin loginStruct = new StructLogin();
    /**
     * Listened to alongside loginStruct. onResult tells the two apart by reference, and for this
     * one it only shows the message and hides the spinner.
     */
    StructMailActivate mailActivateStruct = new StructMailActivate();

    private void onCreateEvent(@Observes OnCreateEvent event) {

        // Hides both the home and the up affordance of the action bar on this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setTitleRes(R.string.login);

        // Binds the TipBar to tipView before any message can be shown.
        loginHelper.setLabel(tipView);
        loginButton.setOnClickListener(this);
        findPasswordView.setOnClickListener(this);

        loginStruct.addOnResultListener(this);
        mailActivateStruct.addOnResultListener(this);
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        // Cancels any pending hide of the tip bar, as well as removing both listeners added in
        // onCreateEvent.
        loginHelper.cancelHide();
        loginStruct.removeOnResultListener(this);
        mailActivateStruct.removeOnResultListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Adds a single Register item with id 0 in group Menu.NONE, always shown on the bar.
        // onOptionsItemSelected matches on that group and id.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 0, Menu.FIRST, R.string.register)
                , MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Any other item, whether by group or by id, falls back to the superclass handling.
        if (item.getGroupId() == Menu.NONE) {
            switch (item.getItemId()) {
                case 0:
                    Intent intent = new Intent(this, RegisterActivity.class);
                    startActivityForResult(intent, REQUEST_REGISTER);
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_REGISTER) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK without data counts as a completed registration and follows the
                // login-success route. With data, the "result" extra is shown as a tip instead.
                if (data == null) {
                    if (AppPrefs.getInstance().isProtocolAccepted()) {
                        startActivity(new Intent(this, MainActivity.class));
                    } else {
                        // Records the acceptance flag before ProtocolActivity opens, not after the
                        // user acts there.
                        AppPrefs.getInstance().setProtocolAccepted();
                        startActivity(new Intent(this, ProtocolActivity.class));
                    }
                    // Closes the login screen once the next screen has been started.
                    finish();
                } else {
                    loginHelper.show(data.getStringExtra("result"));
                }
            }
        }
    }

    /**
     * Hides the soft keyboard on every click, before either branch runs.
     */
    @Override
    public void onClick(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

        if (v == loginButton) {

            String phone = phoneInput.getText().toString();
            // Checks stop at the first empty field, so an empty phone is reported even when the
            // password is empty too.
            if (phone.length() == 0) {
                loginHelper.show(getString(R.string.login_phone));
                return;
            }

            String password = passwordInput.getText().toString();
            if (password.length() == 0) {
                loginHelper.show(getString(R.string.login_pwd_empty));
                return;
            }

            loginStruct.setLoginInfo(phone, password);
            loginStruct.request();
            // Shows the spinner once the request has started; onResult hides it for loginStruct
            // whatever the outcome.
            loadingProgress.show();

            loginHelper.hide();

            Analytics.login(this, Analytics.LoginType.ByKeybord);
        } else if (v == findPasswordView) {
            startActivity(new Intent(this, FindPasswordActivity.class));
        }
    }

    @Override
    public void onResult(BaseStruct task, BaseStruct.ResultCode code, String message) {

        if (task == loginStruct) {
            loadingProgress.hide();

            if (code == BaseStruct.ResultCode.Success) {

                if (AppPrefs.getInstance().isProtocolAccepted()) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    AppPrefs.getInstance().setProtocolAccepted();
                    startActivity(new Intent(this, ProtocolActivity.class));
                }
                finish();

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else if (code == BaseStruct.ResultCode.ResultError && loginStruct
                    .isNotActivated()) {
                // For an error result where isNotActivated() holds, characters 8 to 14 (end
                // exclusive) of login_not_activated become clickable through LoginLinkSpan and are
                // coloured blue. The offsets are fixed, so they must fit the text of that string
                // resource in every translation.
                String text = getString(R.string.login_not_activated);
                SpannableString spannable = new SpannableString(text);
                ClickableSpan span = new LoginLinkSpan(this);
                spannable.setSpan(span, 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 8,
                        14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Setting LinkMovementMethod on tipView is what lets the ClickableSpan respond to
                // taps.
                tipView.setMovementMethod(LinkMovementMethod.getInstance());

                loginHelper.showText(spannable, false);
            } else {
                loginHelper.show(message);
            }
        } else if (task == mailActivateStruct) {
            loginHelper.show(message);
            loadingProgress.hide();
        }
    }
}
