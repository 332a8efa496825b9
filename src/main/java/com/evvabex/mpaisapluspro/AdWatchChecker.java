/*
 * Tells RedeemActivity1 whether an ad opened at a stored time, in epoch milliseconds, has been
 * watched for the minimum time. It reads the clock through Calendar, as the screen stores it.
 */
package com.evvabex.mpaisapluspro;

import java.util.Calendar;

public class AdWatchChecker {
    private static final long MINIMUM_WATCH_MILLIS = 15000;

    public boolean isExpired(String adsDate) {
        return Calendar.getInstance().getTimeInMillis() - Long.parseLong(adsDate) >= MINIMUM_WATCH_MILLIS;
    }
}
