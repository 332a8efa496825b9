/*
 * Stand-in for the Facebook Audience Network SDK: why an ad failed.
 */
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** The error message. */
    public String getErrorMessage() {
        return message;
    }
}
