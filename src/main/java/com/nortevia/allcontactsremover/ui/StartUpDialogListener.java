/*
 * Forwards a click on the alert to StartUpActivity, which opens the app's settings. The button
 * pressed is ignored, so every button of the alert leads there.
 */
package com.nortevia.allcontactsremover.ui;

import android.content.DialogInterface;

/**
 * Listener of the alert that asks to allow the permissions in the app's settings.
 */
class StartUpDialogListener
        implements DialogInterface.OnClickListener {

    final StartUpActivity activity;

    StartUpDialogListener(StartUpActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.openAppSettings();
    }
}
