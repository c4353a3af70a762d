/*
 * Shows the personal menu: the unread message count, the app version, and entries for password,
 * profile, orders, messages, update check and logout. The unread count comes from
 * StructUnreadMessage, requested on create and again when the messages screen returns. An update
 * check shows a progress dialog that is closed when an UpdateEvents.CheckResultEvent arrives on
 * the default EventBus. Logout ends the activity with RESULT_OK.
 */
package tv.galsania.onlinegrading.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructLogin;
import tv.galsania.onlinegrading.struct.impl.StructLogout;
import tv.galsania.onlinegrading.struct.impl.StructUnreadMessage;
import tv.galsania.onlinegrading.update.UpdateEvents;
import tv.galsania.onlinegrading.update.UpdateServiceStarter;

@ContentView(R.layout.activity_personal)
public class PersonalActivity extends BusBaseActivity implements BaseStruct.ResultListener {

    /**
     * Request code for the messages screen; when that screen returns, the unread count is fetched
     * again.
     */
    private static final int REQUEST_MESSAGE = 1;
    @InjectView(R.id.unread)
    TextView unreadView;
    @InjectView(R.id.version)
    TextView versionView;
    @InjectView(R.id.logout)
    TextView logoutView;
    private ProgressDialog progressDialog;
    StructUnreadMessage unreadMessage = new StructUnreadMessage();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleRes(R.string.personal_title);
        versionView.setText(getString(R.string.personal_current_version) + getVersionName());
        // The logout entry is hidden while a login is still needed.
        logoutView.setVisibility(new StructLogin().needLogin() ? View.GONE : View.VISIBLE);
        // Registration here pairs with unregister in onDestroyEvent, so update results reach
        // onEventMainThread only while the activity exists.
        EventBus.getDefault().register(this);
        unreadMessage.addOnResultListener(this);
        unreadMessage.request();
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        EventBus.getDefault().unregister(this);
        unreadMessage.removeOnResultListener(this);
    }

    /**
     * Runs on the main thread when the update check posts its result, and only closes the progress
     * dialog opened by the update entry.
     */
    public void onEventMainThread(UpdateEvents.CheckResultEvent e) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode resultCode, String message) {
        // Only a successful unread-count result updates the label; other results leave it
        // unchanged.
        if (struct == unreadMessage && resultCode == BaseStruct.ResultCode.Success) {
            unreadView.setText(getString(R.string.personal_unread, unreadMessage.mBean.datas.num));
        }
    }

    /**
     * Returns the installed package's versionName, or an empty string if the lookup throws.
     */
    private String getVersionName() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.order:
                startActivity(new Intent(this, OrderActivity.class));
                break;
            case R.id.message:
                startActivityForResult(new Intent(this, MessagessActivity.class), REQUEST_MESSAGE);
                break;
            case R.id.update:
                // The progress dialog is created once, reused, and stays up until CheckResultEvent
                // arrives.
                UpdateServiceStarter.startUpdateService(this, false);
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.personal_checking_update));
                }
                progressDialog.show();
                break;
            case R.id.logout:
                // The logout request is sent without a listener, and the activity ends at once
                // with RESULT_OK so the caller can react.
                new StructLogout().request();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The unread count is refreshed for any result code from the messages screen.
        if (requestCode == REQUEST_MESSAGE) {
            unreadMessage.request();
        }
    }
}
