package tv.galsania.onlinegrading.activity;

import android.content.DialogInterface;

/**
 * Calls handleCancel with path only for the negative button. Any other button does nothing.
 */
class SubmitCancelListener implements DialogInterface.OnClickListener {

    final SubmitActivity.SubmitHolder submitter;

    final String path;

    SubmitCancelListener(SubmitActivity.SubmitHolder submitter, String path) {
        this.submitter = submitter;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            submitter.handleCancel(path);
        }
    }

}
