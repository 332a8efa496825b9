/*
 * Shows twenty game buttons and keeps a per-day completion state for each one in AdConfig, a
 * key-value store this screen shares with the game screen it opens. onCreate first sets
 * "GamesPlay" to "1". Every other key is built by appending that value. If the stored date differs
 * from today, all twenty "CompleteGameN_" counters are zeroed. Each button then stores its number
 * under "GameCounter" and opens GameActivity1, and buttons whose counter is at least 1 are painted
 * green. Twenty banners and two interstitials are then loaded, using ad unit ids that are also
 * read from AdConfig.
 */
package com.evvabex.mpaisapluspro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GamesActivity extends AppCompatActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Store for every value this screen reads or writes: the GamesPlay suffix, the per-game
     * completion counters, the last reset date, GameCounter and all ad unit ids.
     */
    private AdConfig prefs;
    /**
     * Created and loaded in loadInterstitialAds and used again in onOptionsItemSelected. That
     * method therefore relies on onCreate having finished, or this field is still null.
     */
    private InterstitialAd interstitialAd1;
    private InterstitialAd interstitialAd2;
    /**
     * Kept as fields so the colouring checks at the end of onCreate can reach them. Field N, view
     * id GameN and key "CompleteGameN_" always refer to the same game.
     */
    Button gameButton1, gameButton2, gameButton3, gameButton4, gameButton5, gameButton6, gameButton7, gameButton8, gameButton9, gameButton10, gameButton11,
            gameButton12, gameButton13, gameButton14, gameButton15, gameButton16, gameButton17, gameButton18, gameButton19, gameButton20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Built on the application context, so the store does not hold a reference to this
        // activity.
        prefs = new AdConfig(getApplicationContext());
        encryptor = new Encryptor();

        // GamesPlay is always "1" at this point. Every key built below as prefix plus GamesPlay
        // resolves to a fixed name, for example "DateComplete1" and "CompleteGame7_1". This write
        // must therefore happen before any of those keys are built.
        prefs.setValue("GamesPlay", "1");

        // Today's date on the device clock as a fixed-width year-month-day string. Because the
        // format is fixed, a plain string comparison below is enough to tell whether the day has
        // changed.
        Date date = new Date();
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String gameDate = sdf.format(date);

        // These lookups resolve against activity_games, so they must stay after setContentView or
        // every button comes back null.
        gameButton1 = (Button) findViewById(R.id.Game1);
        gameButton2 = (Button) findViewById(R.id.Game2);
        gameButton3 = (Button) findViewById(R.id.Game3);
        gameButton4 = (Button) findViewById(R.id.Game4);
        gameButton5 = (Button) findViewById(R.id.Game5);
        gameButton6 = (Button) findViewById(R.id.Game6);
        gameButton7 = (Button) findViewById(R.id.Game7);
        gameButton8 = (Button) findViewById(R.id.Game8);
        gameButton9 = (Button) findViewById(R.id.Game9);
        gameButton10 = (Button) findViewById(R.id.Game10);
        gameButton11 = (Button) findViewById(R.id.Game11);
        gameButton12 = (Button) findViewById(R.id.Game12);
        gameButton13 = (Button) findViewById(R.id.Game13);
        gameButton14 = (Button) findViewById(R.id.Game14);
        gameButton15 = (Button) findViewById(R.id.Game15);
        gameButton16 = (Button) findViewById(R.id.Game16);
        gameButton17 = (Button) findViewById(R.id.Game17);
        gameButton18 = (Button) findViewById(R.id.Game18);
        gameButton19 = (Button) findViewById(R.id.Game19);
        gameButton20 = (Button) findViewById(R.id.Game20);

        // Reset the completion flags when the stored date differs from today
        if (!prefs.getValue("DateComplete" + prefs.getValue("GamesPlay")).equals(gameDate)) {
            // The new date is stored before the counters are cleared. A second launch on the same
            // day therefore finds equal strings and keeps the counters, so the reset runs at most
            // once per calendar day.
            prefs.setValue("DateComplete" + prefs.getValue("GamesPlay"), gameDate);

            // All twenty counters are zeroed together. Adding a game means adding its reset here,
            // a listener below and a colouring check further down, each using the same number.
            prefs.setIntValue("CompleteGame1_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame2_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame3_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame4_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame5_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame6_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame7_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame8_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame9_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame10_" + prefs.getValue("GamesPlay"), 0);

            prefs.setIntValue("CompleteGame11_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame12_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame13_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame14_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame15_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame16_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame17_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame18_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame19_" + prefs.getValue("GamesPlay"), 0);
            prefs.setIntValue("CompleteGame20_" + prefs.getValue("GamesPlay"), 0);
        }

        // Each listener writes its own game number as a string under GameCounter and opens the
        // same GameActivity1. The Intent carries no extras, so GameCounter is the only way the
        // chosen number reaches that screen. The value must therefore be written before
        // startActivity.
        findViewById(R.id.Game1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored as text, not as an int. For example, tapping Game12 stores "12".
                prefs.setValue("GameCounter", "1");
                // startActivity is this activity's own method; the application context here only
                // names the package for the target component.
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "2");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "3");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "4");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "5");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "6");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "7");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "8");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "9");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two-digit numbers from 10 upward follow the same pattern. The values run 1 to 20
                // with no gaps, matching the layout ids.
                prefs.setValue("GameCounter", "10");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "11");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "12");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "13");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game14).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "14");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "15");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "16");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game17).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "17");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game18).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "18");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game19).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "19");
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        findViewById(R.id.Game20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setValue("GameCounter", "20");
                // Last of the twenty listeners. A twenty-first game needs its own listener,
                // because nothing here loops over the buttons.
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        // A counter of 1 or more paints the button green. A counter of 0, which is always the case
        // right after the daily reset above, leaves the layout's background. These checks run only
        // in onCreate, so a game finished later appears green only when this screen is created
        // again.
        if (prefs.getIntValue("CompleteGame1_" + prefs.getValue("GamesPlay")) >= 1) {
            // The colour resource id is passed as a background resource, which replaces whatever
            // background the layout gave the button.
            gameButton1.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame2_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton2.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame3_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton3.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame4_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton4.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame5_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton5.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame6_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton6.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame7_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton7.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame8_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton8.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame9_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton9.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame10_" + prefs.getValue("GamesPlay")) >= 1) {
            // Same check for game 10. The key suffix comes from GamesPlay again and not from a
            // literal, so all twenty checks follow whatever value was stored above.
            gameButton10.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame11_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton11.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame12_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton12.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame13_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton13.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame14_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton14.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame15_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton15.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame16_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton16.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame17_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton17.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame18_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton18.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame19_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton19.setBackgroundResource(R.color.colorGreen);
        }

        if (prefs.getIntValue("CompleteGame20_" + prefs.getValue("GamesPlay")) >= 1) {
            gameButton20.setBackgroundResource(R.color.colorGreen);
        }

        // Both loaders read their ad unit ids from prefs, so they depend on prefs being built
        // above. Loading returns at once and the ads arrive later.
        loadBannerAds();
        loadInterstitialAds();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the toolbar's home item, interstitialAd1 is checked with isLoaded(), and show() runs only
        // when isLoaded() returns true.
        if (item.getItemId() == android.R.id.home) {
            if (interstitialAd1.isLoaded()) {
                interstitialAd1.show();
            }
        }
        // finish runs for every menu item, not just home, so choosing any item closes this screen.
        finish();
        // The superclass result is still returned after finish has been requested.
        return super.onOptionsItemSelected(item);
    }

    private Encryptor encryptor;

    /**
     * Creates a new AdView on each call and appends it to the given container at full width and
     * wrapped height. If the container id is missing from the layout, findViewById returns null
     * and addView throws.
     */
    private void addBannerAd(LinearLayout linearLayout, String adUnitId) {
        final AdView adView = new AdView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The ad unit id must be set before loadAd, and each view accepts it only once. A fresh
        // AdView per call is therefore required.
        adView.setAdUnitId(adUnitId);
        // One request object per banner. It is built before the view is attached, but it is only
        // used by loadAd at the end.
        final AdRequest adRequest = new AdRequest.Builder().build();
        linearLayout.addView(adView, layoutParams);
        // The size is set after the view is attached but still before loadAd, which is the order
        // the ads library needs.
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
    }

    /**
     * Fills twenty containers, banner1 to banner20, each with the unit id stored under "Game1_N".
     * For example, banner7 gets the value stored at "Game1_7". Each call adds a new view, so
     * calling this method again would put a second banner into every container.
     */
    public void loadBannerAds() {
        addBannerAd((LinearLayout) findViewById(R.id.banner1), prefs.getValue("Game1_1"));
        addBannerAd((LinearLayout) findViewById(R.id.banner2), prefs.getValue("Game1_2"));
        addBannerAd((LinearLayout) findViewById(R.id.banner3), prefs.getValue("Game1_3"));
        addBannerAd((LinearLayout) findViewById(R.id.banner4), prefs.getValue("Game1_4"));
        addBannerAd((LinearLayout) findViewById(R.id.banner5), prefs.getValue("Game1_5"));
        addBannerAd((LinearLayout) findViewById(R.id.banner6), prefs.getValue("Game1_6"));
        addBannerAd((LinearLayout) findViewById(R.id.banner7), prefs.getValue("Game1_7"));
        addBannerAd((LinearLayout) findViewById(R.id.banner8), prefs.getValue("Game1_8"));
        addBannerAd((LinearLayout) findViewById(R.id.banner9), prefs.getValue("Game1_9"));
        addBannerAd((LinearLayout) findViewById(R.id.banner10), prefs.getValue("Game1_10"));
        addBannerAd((LinearLayout) findViewById(R.id.banner11), prefs.getValue("Game1_11"));
        addBannerAd((LinearLayout) findViewById(R.id.banner12), prefs.getValue("Game1_12"));
        addBannerAd((LinearLayout) findViewById(R.id.banner13), prefs.getValue("Game1_13"));
        addBannerAd((LinearLayout) findViewById(R.id.banner14), prefs.getValue("Game1_14"));
        addBannerAd((LinearLayout) findViewById(R.id.banner15), prefs.getValue("Game1_15"));
        addBannerAd((LinearLayout) findViewById(R.id.banner16), prefs.getValue("Game1_16"));
        addBannerAd((LinearLayout) findViewById(R.id.banner17), prefs.getValue("Game1_17"));
        addBannerAd((LinearLayout) findViewById(R.id.banner18), prefs.getValue("Game1_18"));
        addBannerAd((LinearLayout) findViewById(R.id.banner19), prefs.getValue("Game1_19"));
        addBannerAd((LinearLayout) findViewById(R.id.banner20), prefs.getValue("Game1_20"));
    }

    /**
     * Creates two interstitials with the ids stored under "I1" and "I2", each with its own
     * AdRequest. loadAd returns before the ad is ready, so the ad may not have arrived by the time
     * the home action checks it.
     */
    public void loadInterstitialAds() {
        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(prefs.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd1.loadAd(adRequest);

        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(prefs.getValue("I2"));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd2.loadAd(adRequest1);
    }
}
