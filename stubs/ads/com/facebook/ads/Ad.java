/*
 * Stand-in for the Facebook Audience Network SDK, which is not reached here: what a callback is
 * about.
 */
package com.facebook.ads;

public interface Ad {
}
