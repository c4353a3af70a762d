/*
 * Closes StartActivity whenever it is run; the code that posts it decides when that happens.
 */
package tv.galsania.onlinegrading.activity;

class StartFinishRunnable implements Runnable {

    final StartActivity activity;

    StartFinishRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }

}
