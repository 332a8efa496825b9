/*
 * Stand-in for the Facebook Audience Network SDK: the banner size the screens pass.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize e = new AdSize();
}
