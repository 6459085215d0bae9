package com.nortevia.allcontactsremover.ui;

import com.nortevia.allcontactsremover.custom.DebugLog;

class InterstitialAdListener
        extends com.google.android.gms.ads.a_2 {
    final DeleteAllContactsActivity activity;

    InterstitialAdListener(DeleteAllContactsActivity activity) {
        this.activity = activity;
    }

    /**
     * This callback and the error-code one both hide progress and then check for the rate dialog.
     * c() only hides progress.
     */
    public void a() {
        super.a();
        DebugLog.log("InterstitialAd Closed : ");
        this.activity.hideProgress();
        this.activity.checkAppRateDialog();
    }

    public void a(int errorCode) {

        DebugLog.log(" InterstitialAd AdFailedToLoad : " + this.activity.messageForCode(errorCode));
        this.activity.hideProgress();
        this.activity.checkAppRateDialog();
    }

    public void c() {
        DebugLog.log(
                "Ad loaded : ");
        this.activity.hideProgress();
    }
}
