/*
 * Handles a pick in the language list without switching at once. It shows a confirmation dialog
 * through the app controller and passes the picked position to a new LanguageClickListener, whose
 * click saves the language and restarts. names and ids are parallel arrays indexed by that same
 * position.
 */
package com.nortevia.allcontactsremover.ui;

import android.content.DialogInterface;

import com.nortevia.allcontactsremover.R;

class LanguageDialogListener
        implements DialogInterface.OnClickListener {
    final ContactsActivity activity;
    final String[] names;
    final String[] ids;

    LanguageDialogListener(ContactsActivity activity, String[] names, String[] ids) {
        this.activity = activity;
        this.names = names;
        this.ids = ids;
    }

    public void onClick(DialogInterface dialog, int which) {

        this.activity.appController
                .showConfirmDialog(this.activity,
                        this.activity.getString(R.string.alert_title_msg),
                        this.activity.getString(R.string.alert_body_app_restart),
                        this.activity.getString(R.string.btn_ok),
                        this.activity.getString(R.string.btn_cancel),
                        new LanguageClickListener(this, which), null);
    }
}
