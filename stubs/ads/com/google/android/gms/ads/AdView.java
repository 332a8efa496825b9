/*
 * Stand-in for the Google Mobile Ads SDK: a banner is a plain box with the word "Ad". It loads
 * when it has an ad unit id and fails when it has none, telling its listener through the main
 * looper. Once loaded, a click opens the ad and the next click, standing for the user's return,
 * closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean opened;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loaded || adListener == null) {
                    return;
                }
                opened = !opened;
                if (opened) {
                    adListener.c();
                } else {
                    adListener.d();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = adUnitId != null && !adUnitId.isEmpty();
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.a();
                } else {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
