/*
 * Second page of the ad chain, using the same layout as GameActivity1 but with its own keys. The
 * interstitials use "I3" and "I4", and the ten banners use "Game1_11" to "Game1_20", the last in
 * mainads with a listener. When that listener's onAdLoaded() runs, Next is enabled with the text
 * "Continue..."; a failed load instead reveals refresh. Refresh finishes and relaunches this
 * class, possibly behind interstitialAd, while Next opens GameActivity1_2, possibly behind
 * interstitialAdSecond.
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
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GameActivity1_1 extends AppCompatActivity {
    private static final String LOG_TAG = SendQueryActivity.class.getSimpleName();

    private ProgressDialog progressDialog;
    private Encryptor encryptor;
    private LocalStore dbHelper;
    private AdConfig settings;
    private GameState levels;
    ListView levelList;
    private Button nextButton;
    private InterstitialAd interstitialAd, interstitialAdSecond;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game6);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        settings = new AdConfig(getApplicationContext());
        dbHelper = new LocalStore(getApplicationContext());
        encryptor = new Encryptor();
        levels = new GameState();
        levelList = (ListView) findViewById(R.id.list);
        // Uses "I3" rather than the previous page's "I1", so each page draws its own interstitial
        // units.
        interstitialAd = new InterstitialAd(GameActivity1_1.this);
        interstitialAd.setAdUnitId(settings.getValue("I3"));
        AdRequest adRequestI = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestI);

        interstitialAdSecond = new InterstitialAd(GameActivity1_1.this);
        interstitialAdSecond.setAdUnitId(settings.getValue("I4"));
        AdRequest adRequesti2 = new AdRequest.Builder().build();
        interstitialAdSecond.loadAd(adRequesti2);

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code after finish() still runs. The new instance starts with fresh ads and a
                // reset Next button.
                finish();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                startActivity(new Intent(getApplicationContext(), GameActivity1_1.class));
            }
        });

        // Set before setupBanners so the listener added there never sees a null button.
        nextButton= (Button) findViewById(R.id.Next);

        findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAdSecond.isLoaded()) {
                    interstitialAdSecond.show();
                }
                // This page stays on the back stack underneath GameActivity1_2.
                startActivity(new Intent(getApplicationContext(), GameActivity1_2.class));
            }
        });

        setupBanners();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The interstitial is offered for any menu item, but only home closes the page.
        if (interstitialAdSecond.isLoaded()) {
            interstitialAdSecond.show();
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void addAdView(LinearLayout adbox, String adunit) {

        AdView mAdView;
        mAdView = new AdView(GameActivity1_1.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mAdView.setAdUnitId(adunit);
        AdRequest adRequest = new AdRequest.Builder().build();
        adbox.addView(mAdView, params);
        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);
        // Attached after loadAd is called. The body of onAdLoaded() relabels and enables the shared
        // nextButton field.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                nextButton.setEnabled(true);
                nextButton.setText("Continue...");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The only change to refresh's visibility, so refresh is reachable only after a
                // failed mainads load.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b() {

            }
        });

    }

    private void addPlainAdView(LinearLayout adbox, String adunit) {

        AdView mAdView;
        mAdView = new AdView(GameActivity1_1.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mAdView.setAdUnitId(adunit);
        AdRequest adRequest = new AdRequest.Builder().build();
        adbox.addView(mAdView, params);
        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);
    }

    /**
     * Slots banner1 to banner9 take keys "Game1_11" to "Game1_19" in order, and mainads takes
     * "Game1_20".
     */
    public void setupBanners() {
        LinearLayout adbox6 = (LinearLayout) findViewById(R.id.banner1);
        LinearLayout adbox7 = (LinearLayout) findViewById(R.id.banner2);
        LinearLayout adbox8 = (LinearLayout) findViewById(R.id.banner3);
        LinearLayout adbox9 = (LinearLayout) findViewById(R.id.banner4);
        LinearLayout adbox10 = (LinearLayout) findViewById(R.id.banner5);
        LinearLayout adbox11 = (LinearLayout) findViewById(R.id.banner6);
        LinearLayout adbox12 = (LinearLayout) findViewById(R.id.banner7);
        LinearLayout adbox13 = (LinearLayout) findViewById(R.id.banner8);
        LinearLayout adbox14 = (LinearLayout) findViewById(R.id.banner9);
        LinearLayout adbox15 = (LinearLayout) findViewById(R.id.mainads);

        addPlainAdView(adbox6, settings.getValue("Game1_11"));
        addPlainAdView(adbox7, settings.getValue("Game1_12"));
        addPlainAdView(adbox8, settings.getValue("Game1_13"));
        addPlainAdView(adbox9, settings.getValue("Game1_14"));
        addPlainAdView(adbox10, settings.getValue("Game1_15"));
        addPlainAdView(adbox11, settings.getValue("Game1_16"));
        addPlainAdView(adbox12, settings.getValue("Game1_17"));
        addPlainAdView(adbox13, settings.getValue("Game1_18"));
        addPlainAdView(adbox14, settings.getValue("Game1_19"));
        // The one slot whose load result gates moving on to the next page.
        addAdView(adbox15, settings.getValue("Game1_20"));
    }
}
