/*
 * Created by the screens beside AdConfig; none of them calls anything on it yet.
 */
package com.evvabex.mpaisapluspro;

import android.content.Context;

public class LocalStore {

    public LocalStore(Context context) {
    }
}
