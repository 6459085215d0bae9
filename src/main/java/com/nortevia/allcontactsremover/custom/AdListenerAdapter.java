package com.nortevia.allcontactsremover.custom;

import com.google.android.gms.ads.AdListener;

/**
 * Turns ad events into banner visibility. Only a failed load and c() change it.
 */
public class AdListenerAdapter extends AdListener {
private AdVisibilityListener listener;

public AdListenerAdapter(AdVisibilityListener adVisibilityListener) {
this.listener=adVisibilityListener;
}

@Override
public void a() {
	
}

/**
 * Any failed load hides the banner, whatever the error code.
 */
@Override
public void onAdFailedToLoad(int arg0) {
	listener.setAdVisible(false);
}

@Override
public void b() {
	
}

@Override
public void c() {
	listener.setAdVisible(true);
	
}

@Override
public void d() {
	 
}
}
