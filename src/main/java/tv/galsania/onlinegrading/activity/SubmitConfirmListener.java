package tv.galsania.onlinegrading.activity;

import android.content.DialogInterface;

import jalrovio.util.LogUtil;

/**
 * For the positive button, stores the topic and its saved path on the submitting activity and
 * then opens the upload dialog.
 */
class SubmitConfirmListener implements DialogInterface.OnClickListener {

    final SubmitActivity.SubmitHolder submitter;

    final String ecid;

    final String path;

    SubmitConfirmListener(SubmitActivity.SubmitHolder submitter, String ecid, String path) {
        this.submitter = submitter;
        this.ecid = ecid;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // ecid goes to pendingEcid and path to selectedPath. Both are set before
            // showUploadDialog runs.
            submitter.activity.pendingEcid = ecid;
            submitter.activity.selectedPath = path;
            LogUtil.verbose("SubmitActivity", "last video path:" + submitter.activity.selectedPath);
            submitter.activity.showUploadDialog();
        }
    }

}
