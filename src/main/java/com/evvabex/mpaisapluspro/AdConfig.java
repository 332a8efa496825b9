/*
 * Keeps the member's session and the named values the screens share (ad unit ids, game state, the
 * chosen product) in SharedPreferences. An unset string reads as "", an unset number as 0.
 */
package com.evvabex.mpaisapluspro;

import android.content.Context;
import android.content.SharedPreferences;

public class AdConfig {
    private static final String PREF_NAME = "AdConfig";
    private static final String KEY_IS_LOGGED_IN = "session.isLoggedIn";
    private static final String KEY_MOBILE = "session.mobile";
    private static final String KEY_USERNAME = "session.username";
    private static final String KEY_LAST_SHOWN = "ads.lastShown";
    private static final String KEY_ADS_DATE = "ads.date";

    private final SharedPreferences pref;

    public AdConfig(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public String getMobile() {
        return getValue(KEY_MOBILE);
    }

    public void setMobile(String mobile) {
        setValue(KEY_MOBILE, mobile);
    }

    public String getUsername() {
        return getValue(KEY_USERNAME);
    }

    public void setUsername(String username) {
        setValue(KEY_USERNAME, username);
    }

    /** Ends the session; the stored ad ids and game values stay. */
    public void logout() {
        pref.edit().remove(KEY_IS_LOGGED_IN).remove(KEY_MOBILE).remove(KEY_USERNAME).apply();
    }

    public String getValue(String key) {
        return pref.getString(key, "");
    }

    public void setValue(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public Integer getIntValue(String key) {
        return pref.getInt(key, 0);
    }

    public void setIntValue(String key, Integer value) {
        pref.edit().putInt(key, value).apply();
    }

    public void setLastShown(String time) {
        setValue(KEY_LAST_SHOWN, time);
    }

    public String getAdsDate() {
        return getValue(KEY_ADS_DATE);
    }

    public void setAdsDate(String time) {
        setValue(KEY_ADS_DATE, time);
    }
}
