/*
 * Stand-in for the Google Mobile Ads SDK: a banner is a plain box that shows the word "Ad" once
 * loaded. Its size and ad unit id are set in code or by a layout's adSize and adUnitId attributes.
 * It loads when it has both and fails otherwise, telling its listener through the main looper.
 * Once loaded, a click opens the ad and the next click, standing for the user's return, closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.TypedArray;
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
    private boolean sized;
    private AdListener adListener;
    private boolean loaded;
    private boolean opened;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.AdsAttrs);
        adUnitId = values.getString(R.styleable.AdsAttrs_adUnitId);
        sized = values.getString(R.styleable.AdsAttrs_adSize) != null;
        values.recycle();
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
                    adListener.onAdOpened();
                } else {
                    adListener.onAdClosed();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        sized = adSize != null;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = sized && adUnitId != null && !adUnitId.isEmpty();
                setText(loaded ? "Ad" : "");
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
