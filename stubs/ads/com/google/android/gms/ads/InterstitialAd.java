/*
 * Stand-in for the Google Mobile Ads SDK: an interstitial is ready once loaded with an ad unit id,
 * and showing it uses it up. Nothing is drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        ready = adUnitId != null && !adUnitId.isEmpty();
    }

    /** Whether a loaded ad is ready to show. */
    public boolean isLoaded() {
        return ready;
    }

    /** Shows the ad. */
    public void show() {
        ready = false;
    }
}
