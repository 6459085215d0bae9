/*
 * Dialog click handler tied to a DeleteContactsTask. When the app controller's contact store
 * reports ready, it shows the activity's interstitial; otherwise it calls finishIfIdle on the same
 * activity.
 */
package com.nortevia.allcontactsremover.ui;

import android.content.DialogInterface;

class DeleteConfirmListener
        implements DialogInterface.OnClickListener {
    final DeleteAllContactsActivity.DeleteContactsTask owner;

    DeleteConfirmListener(DeleteAllContactsActivity.DeleteContactsTask owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int id) {

        if (this.owner.activity.appController.getContactStore().isReady()) {
            this.owner.activity.showInterstitial();
        } else {
            this.owner.activity.finishIfIdle();
        }
    }
}
