/*
 * Counts down for the length given at construction and ignores each tick. When it finishes, it
 * asks StartUpActivity to request the permissions that are still missing.
 */
package com.nortevia.allcontactsremover.ui;

import android.os.CountDownTimer;

/**
 * Splash timer: when it runs out, the missing permissions are requested.
 */
class StartUpTimer extends CountDownTimer {

    final StartUpActivity activity;

    StartUpTimer(StartUpActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        this.activity.requestMissingPermissions();
    }
}
