/*
 * Stand-in for the Google Mobile Ads SDK: the banner sizes the screens pass; every stand-in banner
 * is drawn alike.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize a = new AdSize();
    public static final AdSize e = new AdSize();
}
