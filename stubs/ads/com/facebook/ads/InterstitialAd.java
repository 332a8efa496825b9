/*
 * Stand-in for the Facebook Audience Network SDK: an interstitial loads, through the main looper,
 * when it has a placement id and fails when it has none; showing it tells the listener. Nothing is
 * drawn.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads the ad. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId != null && !placementId.isEmpty()) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, new AdError("No placement id"));
                }
            }
        });
    }

    /** Shows the ad. */
    public void show() {
        adListener.onInterstitialDisplayed(this);
    }
}
