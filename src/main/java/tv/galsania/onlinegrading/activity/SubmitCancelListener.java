package tv.galsania.onlinegrading.activity;

import android.content.DialogInterface;

/**
 * Calls handleCancel with ecid only for the negative button. Any other button does nothing.
 */
class SubmitCancelListener implements DialogInterface.OnClickListener {

    final SubmitActivity.SubmitHolder submitter;

    final String ecid;

    SubmitCancelListener(SubmitActivity.SubmitHolder submitter, String ecid) {
        this.submitter = submitter;
        this.ecid = ecid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            submitter.handleCancel(ecid);
        }
    }

}
