/*
 * Fragment-capable counterpart of BusBaseActivity: after each superclass lifecycle call it reports
 * page start and resume to Analytics on resume, and page end and pause on pause.
 */
package tv.galsania.onlinegrading.activity;

import roboguice.activity.RoboFragmentActivity;

import tv.galsania.onlinegrading.analytics.Analytics;

public class BusFragmentActivity extends RoboFragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this);
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this);
        Analytics.onPause(this);
    }
}
