package com.nortevia.allcontactsremover.ui;

import com.nortevia.allcontactsremover.custom.DebugLog;

class InterstitialAdListener
        extends com.google.android.gms.ads.AdListener {
    final DeleteAllContactsActivity activity;

    InterstitialAdListener(DeleteAllContactsActivity activity) {
        this.activity = activity;
    }

    /**
     * This callback and the error-code one both hide progress and then check for the rate dialog.
     * onAdLoaded() only hides progress.
     */
    public void onAdClosed() {
        super.onAdClosed();
        DebugLog.log("InterstitialAd Closed : ");
        this.activity.hideProgress();
        this.activity.checkAppRateDialog();
    }

    public void onAdFailedToLoad(int errorCode) {

        DebugLog.log(" InterstitialAd AdFailedToLoad : " + this.activity.messageForCode(errorCode));
        this.activity.hideProgress();
        this.activity.checkAppRateDialog();
    }

    public void onAdLoaded() {
        DebugLog.log(
                "Ad loaded : ");
        this.activity.hideProgress();
    }
}
