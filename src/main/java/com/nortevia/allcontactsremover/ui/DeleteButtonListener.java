/*
 * Click listener that asks the given DeleteAllContactsActivity to end through finishIfIdle each
 * time the bound view is clicked.
 */
package com.nortevia.allcontactsremover.ui;

import android.view.View;

class DeleteButtonListener
        implements View.OnClickListener {

    final DeleteAllContactsActivity activity;

    DeleteButtonListener(DeleteAllContactsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View navigationButton) {

        this.activity.finishIfIdle();
    }
}
