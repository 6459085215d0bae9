package com.nortevia.allcontactsremover.custom;

import com.google.android.gms.ads.AdListener;

/**
 * Turns ad events into banner visibility. Only a failed load and onAdLoaded() change it.
 */
public class AdListenerAdapter extends AdListener {
private AdVisibilityListener listener;

public AdListenerAdapter(AdVisibilityListener adVisibilityListener) {
this.listener=adVisibilityListener;
}

@Override
public void onAdClosed() {
	
}

/**
 * Any failed load hides the banner, whatever the error code.
 */
@Override
public void onAdFailedToLoad(int errorCode) {
	listener.setAdVisible(false);
}

@Override
public void onAdLeftApplication() {
	
}

@Override
public void onAdLoaded() {
	listener.setAdVisible(true);
	
}

@Override
public void onAdOpened() {
	 
}
}
