/*
 * Runnable that clears the activity's double-back flag, so a later back press warns again instead
 * of exiting.
 */
package com.player.activity;

class BackPressResetTask implements Runnable {
    final FullscreenActivity activity;

    BackPressResetTask(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.doubleBackToExitPressedOnce = false;
    }
}
