package tv.galsania.onlinegrading.activity;

/**
 * Sets splashDelayPassed before calling navigateNext, so navigateNext sees it as true.
 */
class StartReadyRunnable implements Runnable {

    final StartActivity activity;

    StartReadyRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.splashDelayPassed = true;
        activity.navigateNext();
    }

}
