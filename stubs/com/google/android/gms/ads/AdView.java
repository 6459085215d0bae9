/*
 * Stand-in for the ad SDK's banner AdView (stubs/): an empty view that layouts hold. A load fails
 * as it does with no ad server (see AdRequest), so its listener hides it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored. The SDK's AdView instead requires the ad size and unit ID to be set
     * before loading.
     */
    public void loadAd(AdRequest adRequest) {
        AdRequest.answer(adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
