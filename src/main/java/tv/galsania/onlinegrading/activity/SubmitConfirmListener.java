package tv.galsania.onlinegrading.activity;

import android.content.DialogInterface;

import jalrovio.util.LogUtil;

/**
 * For the positive button, stores both paths on the submitting activity and then opens the upload
 * dialog.
 */
class SubmitConfirmListener implements DialogInterface.OnClickListener {

    final SubmitActivity.SubmitHolder submitter;

    final String videoPath;

    final String lastVideoPath;

    SubmitConfirmListener(SubmitActivity.SubmitHolder submitter, String videoPath, String lastVideoPath) {
        this.submitter = submitter;
        this.videoPath = videoPath;
        this.lastVideoPath = lastVideoPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // videoPath goes to pendingEcid and lastVideoPath to selectedPath. Both are set before
            // showUploadDialog runs.
            submitter.activity.pendingEcid = videoPath;
            submitter.activity.selectedPath = lastVideoPath;
            LogUtil.verbose("SubmitActivity", "last video path:" + submitter.activity.selectedPath);
            submitter.activity.showUploadDialog();
        }
    }

}
