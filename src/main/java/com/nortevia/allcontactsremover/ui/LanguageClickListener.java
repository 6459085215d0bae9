/*
 * Confirm-click handler made for one chosen language index. It logs the choice, saves ids[index]
 * as the app language, applies the language read back from the controller and then restarts the
 * app. index must lie within both of the owner's arrays, or the lookups throw.
 */
package com.nortevia.allcontactsremover.ui;

import android.content.DialogInterface;

import com.nortevia.allcontactsremover.custom.DebugLog;

class LanguageClickListener
        implements DialogInterface.OnClickListener {
    final LanguageDialogListener owner;
    final int index;

    LanguageClickListener(LanguageDialogListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void onClick(DialogInterface dialog, int id) {


        DebugLog.log("Selected Lng : " + this.index + " : " +
                this.owner.names[this.index] + " : " +
                this.owner.ids[this.index]);
        this.owner.activity.appController.saveAppLanguage(this.owner.ids[index]);
        this.owner.activity.appController.setAppLanguage(this.owner.activity.appController.getAppLanguage());
        this.owner.activity.restartApp();
    }
}
