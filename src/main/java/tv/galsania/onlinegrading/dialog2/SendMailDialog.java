/*
 * Asks for an email address and, once it validates, posts a StructSendMail.MailInfo through
 * EventBus to have a certificate or a score mailed, then closes. The "type" argument picks both
 * the title and the kind string sent with the request. The "sid", "lid", "eid" and "url" arguments
 * are copied into the request unchanged. Pressing Done on the keyboard goes through the same path
 * as tapping send. Editing the address hides the invalid-address tip again.
 */
package tv.galsania.onlinegrading.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.impl.StructSendMail;
import tv.galsania.onlinegrading.ui.EmailValidator;

public class SendMailDialog extends RoboDialogFragment implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Values of the "type" argument. With no arguments, type stays 0 and the dialog behaves as
     * TYPE_CERT.
     */
    public static final int TYPE_CERT = 0;
    public static final int TYPE_SCORE = 1;

    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.email)
    EditText email;
    @InjectView(R.id.send)
    TextView sendButton;
    @InjectView(R.id.tip)
    TextView tip;
    @InjectView(R.id.close)
    ImageView closeButton;

    private int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_send, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        // Any other type leaves the layout's default title.
        if (type == TYPE_CERT) {
            title.setText(R.string.history_send_cert);
        } else if (type == TYPE_SCORE) {
            title.setText(R.string.history_send_score);
        }

        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        email.setOnEditorActionListener(this);
        email.addTextChangedListener(this);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done runs the same send logic. Returning false leaves the event unconsumed, so the
        // system's default handling for the action still runs.
        if (view == email && actionId == EditorInfo.IME_ACTION_DONE) {
            onClick(sendButton);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit hides the tip, so it shows only until the user starts correcting the address.
        tip.setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            String address = email.getText().toString();
            // On an invalid address the dialog stays open with the tip shown, and nothing is
            // posted.
            if (EmailValidator.isInvalidEmail(address)) {
                tip.setVisibility(View.VISIBLE);
            } else {
                // The kind string is "compose" for TYPE_SCORE; every other type, TYPE_CERT
                // included, sends "cer".
                EventBus.getDefault().post(
                        new StructSendMail.MailInfo(address,
                                getArguments().getString("sid"),
                                getArguments().getString("lid"),
                                getArguments().getString("eid"),
                                getArguments().getString("url"),
                                type == TYPE_SCORE ? "compose" : "cer"));
                dismiss();
            }
        } else if (view == closeButton) {
            dismiss();
        }
    }
}
