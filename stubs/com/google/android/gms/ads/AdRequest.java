/*
 * Stand-in for the ad SDK's AdRequest (stubs/): no ad server can be reached here, so every load
 * is answered, on the main thread, with a failed load and its error code, as the SDK does offline.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    /** The SDK's error code for a load that could not reach the ad server. */
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    static void answer(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public static class Builder {
        /**
         * Unlike the SDK's builder, this one offers no setters beyond build.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
