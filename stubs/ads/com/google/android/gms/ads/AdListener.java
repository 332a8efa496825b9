/*
 * Stand-in for the Google Mobile Ads SDK: the callbacks of a banner, each empty until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** Overridden by the game pages; the stand-in never calls it. */
    public void b() {
    }

    /** The user opened the ad. */
    public void onAdOpened() {
    }

    /** The user came back from the ad. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
