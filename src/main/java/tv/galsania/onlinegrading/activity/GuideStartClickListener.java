/*
 * Handles the guide's start button. It first saves the guide version in AppPrefs, then opens
 * LoginActivity when StructLogin reports that a login is needed and MainActivity otherwise, and
 * finally finishes the guide activity in both cases.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.view.View;

import tv.galsania.onlinegrading.struct.impl.StructLogin;
import tv.galsania.onlinegrading.ui.AppPrefs;

class GuideStartClickListener implements View.OnClickListener {

    final GuideActivity.GuidePagerAdapter pagerAdapter;

    GuideStartClickListener(GuideActivity.GuidePagerAdapter guidePagerAdapter) {
        pagerAdapter = guidePagerAdapter;
    }

    @Override
    public void onClick(View v) {
        AppPrefs.getInstance().saveGuideVersion();

        if (new StructLogin().needLogin()) {
            pagerAdapter.activity.startActivity(new Intent(pagerAdapter.activity, LoginActivity.class));
        } else {
            pagerAdapter.activity.startActivity(new Intent(pagerAdapter.activity, MainActivity.class));
        }

        pagerAdapter.activity.finish();
    }

}
