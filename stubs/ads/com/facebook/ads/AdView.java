/*
 * Stand-in for the Facebook Audience Network SDK: a banner is a plain box with the word "Ad".
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x9c, 0xb4, 0xe0));
        setTextColor(Color.BLACK);
    }

    /** Loads the banner: the stand-in has nothing to fetch. */
    public void loadAd() {
    }
}
