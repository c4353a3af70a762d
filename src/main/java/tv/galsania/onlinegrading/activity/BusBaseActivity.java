/*
 * Base activity that reports page start and resume to Analytics on every resume, and page end and
 * pause on every pause, each after the superclass call.
 */
package tv.galsania.onlinegrading.activity;

import tv.galsania.onlinegrading.analytics.Analytics;

public class BusBaseActivity extends ThemedActionBarActivity {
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
