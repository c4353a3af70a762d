/*
 * Lets the user create an account either by phone number plus a verification code, or by email,
 * and reports the outcome to the launching activity. The radio group switches which identity field
 * and code row are shown. A tap on the code view sends verifyCodeRequest, sets countdown to 60 and
 * messages handler. The register button validates the fields in a fixed order, fills
 * registerRequest for the chosen method and sends it. onResult, attached to registerRequest in
 * onCreateEvent and detached in onDestroyEvent, finishes with a result on success or shows the
 * server message.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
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
import tv.galsania.onlinegrading.analytics.Analytics.LoginType;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.base.BaseStruct.ResultCode;
import tv.galsania.onlinegrading.struct.base.BaseStruct.ResultListener;
import tv.galsania.onlinegrading.struct.impl.StructRegister;
import tv.galsania.onlinegrading.struct.impl.StructVerifyCode;
import tv.galsania.onlinegrading.ui.EmailValidator;
import tv.galsania.onlinegrading.ui.TipBar;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BusBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ResultListener {
	@InjectView(R.id.phone)
	EditText phoneEdit;
	@InjectView(R.id.email)
	EditText emailEdit;
	@InjectView(R.id.code)
	EditText codeEdit;
	@InjectView(R.id.request_code)
	TextView requestCodeView;
	@InjectView(R.id.password)
	EditText passwordEdit;
	@InjectView(R.id.confirm_password)
	EditText confirmPasswordEdit;
	@InjectView(R.id.register)
	TextView registerButton;
	@InjectView(R.id.tip)
	TextView tipView;
	@InjectView(R.id.wait)
	LoadingProgress loadingProgress;
	@InjectView(R.id.protocol)
	CheckBox protocolCheckBox;
	@InjectView(R.id.method)
	RadioGroup methodGroup;
	@InjectView(R.id.line_code)
	View lineCodeView;
	@Inject
	TipBar messenger;
	/**
	 * Stays 0 until a code is sent; startCountdown sets it to 60, and any value above 0 makes taps
	 * on requestCodeView do nothing.
	 */
	int countdown;
	/**
	 * Only registerRequest gets this activity as a result listener, so verification-code results
	 * never reach onResult.
	 */
	private StructVerifyCode verifyCodeRequest = new StructVerifyCode();
	private StructRegister registerRequest = new StructRegister();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Group 0, item id 0, order 1; onOptionsItemSelected matches exactly this group and id
		// pair.
		MenuItem loginItem = menu.add(0, 0, 1, R.string.login);
		MenuItemCompat.setShowAsAction(loginItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		// The login item just finishes this screen, uncovering whatever activity lies beneath;
		// every other item falls through to the base class.
		if (item.getGroupId() == 0 && item.getItemId() == 0) {
			finish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void onCreateEvent(@Observes OnCreateEvent event) {
		setTitleRes(R.string.register);
		messenger.setLabel(tipView);
		// The phone layout is set by hand because the change listener is attached only afterwards,
		// so this initial check does not call onCheckedChanged.
		methodGroup.check(R.id.by_phone);
		phoneEdit.setVisibility(View.VISIBLE);
		emailEdit.setVisibility(View.GONE);
		lineCodeView.setVisibility(View.VISIBLE);
		phoneEdit.requestFocus();
		methodGroup.setOnCheckedChangeListener(this);
		requestCodeView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		SpannableString text = new SpannableString(getString(R.string.register_protocal));
		// Both spans cover the same range, characters 3 to 8 of the agreement text, so the
		// coloured part and the link part coincide; changing that string means updating both
		// offsets.
		text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new AgreementLinkSpan(RegisterActivity.this), 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		protocolCheckBox.setText(text);
		protocolCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(RegisterActivity.this));
		// LinkMovementMethod routes taps on the text to clickable spans inside it.
		protocolCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
		registerRequest.addOnResultListener(this);
	}

	private void onDestroyEvent(@Observes OnDestroyEvent event) {
		messenger.cancelHide();
		// Drops pending countdown messages so the callback does not run against a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		registerRequest.removeOnResultListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		// Any id other than by_phone is treated as email, and the code row is hidden because only
		// phone registration uses a code.
		if (id == R.id.by_phone) {
			phoneEdit.setVisibility(View.VISIBLE);
			emailEdit.setVisibility(View.GONE);
			lineCodeView.setVisibility(View.VISIBLE);
			phoneEdit.requestFocus();
		} else {
			phoneEdit.setVisibility(View.GONE);
			emailEdit.setVisibility(View.VISIBLE);
			lineCodeView.setVisibility(View.GONE);
			emailEdit.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// All views share one window token, so phoneEdit's token hides the keyboard whichever
		// field has focus.
		imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
		if (v == requestCodeView) {
			// Taps during an active countdown are ignored silently, without hiding the tip.
			if (countdown <= 0) {
				messenger.hide();
				String phone = phoneEdit.getText().toString();
				// Only the length is checked: 10 characters are rejected, while 11 or more of any
				// characters are sent.
				if (phone.length() < 11) {
					messenger.showResource(R.string.login_wrong_phone);
					phoneEdit.requestFocus();
				} else {
					verifyCodeRequest.setPhone(phone);
					verifyCodeRequest.request();
					startCountdown();
					messenger.show(getString(R.string.register_code_sent));
					codeEdit.requestFocus();
					Analytics.sendVerifyCode(RegisterActivity.this, LoginType.ByKeybord);
				}
			}
		} else if (v == registerButton) {
			messenger.hide();
			// Checks run as identity, password, confirmation, then code; the first failure shows
			// its tip, focuses that field and returns without sending.
			int registerBy = methodGroup.getCheckedRadioButtonId();
			String phone = phoneEdit.getText().toString();
			// Any non-empty phone passes here, unlike the 11-character check for requesting a
			// code.
			if (registerBy == R.id.by_phone && phone.length() == 0) {
				messenger.showResource(R.string.login_wrong_phone);
				phoneEdit.requestFocus();
				return;
			}
			String email = emailEdit.getText().toString();
			if (registerBy == R.id.by_email && email.length() == 0) {
				messenger.showResource(R.string.login_empty_email);
				emailEdit.requestFocus();
				return;
			} else if (registerBy == R.id.by_email && EmailValidator.isInvalidEmail(email)) {
				messenger.showResource(R.string.login_wrong_email);
				emailEdit.requestFocus();
				return;
			}
			String password = passwordEdit.getText().toString();
			if (password.length() == 0) {
				messenger.showResource(R.string.login_pwd_empty);
				passwordEdit.requestFocus();
				return;
			}
			String confirmPassword = confirmPasswordEdit.getText().toString();
			// Exact, case-sensitive comparison; the password is already known to be non-empty, so
			// an empty confirmation always fails.
			if (!confirmPassword.equals(password)) {
				messenger.showResource(R.string.register_unmatch_password);
				confirmPasswordEdit.requestFocus();
				return;
			}
			String code = codeEdit.getText().toString();
			// The code is required only for phone registration; an email registration ignores the
			// code field even when it is filled.
			if (registerBy == R.id.by_phone && code.length() == 0) {
				messenger.showResource(R.string.register_code_empty);
				codeEdit.requestFocus();
				return;
			}
			loadingProgress.show();
			// The three-argument form carries the code for phone sign-up; the two-argument form is
			// used for email.
			if (registerBy == R.id.by_phone) {
				registerRequest.setRegisterInfo(phone, password, code);
			} else {
				registerRequest.setRegisterInfo(email, password);
			}
			registerRequest.request();
			Analytics.register(RegisterActivity.this, LoginType.ByKeybord);
		}
	}

	private void startCountdown() {
		// Disabling the view and sending message 0 hands further countdown steps to the handler's
		// callback.
		countdown = 60;
		requestCodeView.setEnabled(false);
		handler.sendEmptyMessage(0);
	}

	/**
	 * Field initialisers run in declaration order, so handlerCallback must stay above handler; if
	 * swapped, the Handler would be built with a null callback.
	 */
	private Handler.Callback handlerCallback = new RegisterCountdownCallback(this);
	Handler handler = new Handler(handlerCallback);

	@Override
	public void onResult(BaseStruct struct, ResultCode code, String message) {
		// A failed register call shows its message and leaves the screen open for another try.
		if (struct == registerRequest && code == ResultCode.Success) {
			// Phone success only toasts the server message, while email success passes it back to
			// the caller in the result extra.
			if (registerRequest.isByPhone()) {
				setResult(RESULT_OK);
				Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("result", message);
				setResult(RESULT_OK, intent);
			}

			finish();
		} else {
			messenger.show(message);
		}
		// Runs on every path, ending the progress that the register button showed.
		loadingProgress.hide();
	}
}
