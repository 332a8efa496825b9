/*
 * One step of a chain of ad pages. onCreate starts two interstitials ("I1", "I2") and fills ten
 * layout slots with AdMob banners: nine plain ones keyed "Game1_1" to "Game1_9", and one in
 * mainads keyed "Game1_10" with a listener. That listener changes the page: its onAdLoaded()
 * callback enables Next and relabels it "Continue...", and onAdFailedToLoad reveals refresh.
 * Refresh restarts this same activity behind the first interstitial, and Next opens
 * GameActivity1_1 behind the second.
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

public class GameActivity1 extends AppCompatActivity {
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
        // Both interstitials begin loading here, so isLoaded() can be true by the time a button
        // is tapped.
        interstitialAd = new InterstitialAd(GameActivity1.this);
        interstitialAd.setAdUnitId(settings.getValue("I1"));
        AdRequest adRequestI = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestI);

        interstitialAdSecond = new InterstitialAd(GameActivity1.this);
        interstitialAdSecond.setAdUnitId(settings.getValue("I2"));
        AdRequest adRequesti2 = new AdRequest.Builder().build();
        interstitialAdSecond.loadAd(adRequesti2);

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so the code below still runs. The restarted
                // page reloads every ad from scratch.
                finish();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                startActivity(new Intent(getApplicationContext(), GameActivity1.class));
            }
        });

        // Assigned before setupBanners, so the mainads listener finds it set whenever it fires.
        nextButton= (Button) findViewById(R.id.Next);

        // Next does not finish this page, so back from GameActivity1_1 returns here.
        findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAdSecond.isLoaded()) {
                    interstitialAdSecond.show();
                }
                startActivity(new Intent(getApplicationContext(), GameActivity1_1.class));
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
        // The second interstitial is offered for any menu item, but finish() runs only for home.
        if (interstitialAdSecond.isLoaded()) {
            interstitialAdSecond.show();
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same as addPlainAdView, plus a listener on this one banner that drives the Next and refresh
     * buttons.
     */
    private void addAdView(LinearLayout adbox, String adunit) {

        AdView mAdView;
        mAdView = new AdView(GameActivity1.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mAdView.setAdUnitId(adunit);
        AdRequest adRequest = new AdRequest.Builder().build();
        adbox.addView(mAdView, params);
        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                nextButton.setEnabled(true);
                nextButton.setText("Continue...");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The only place in this class that changes refresh's visibility, so refresh
                // appears only after a failed load.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b() {

            }
        });

    }

    private void addPlainAdView(LinearLayout adbox, String adunit) {

        AdView mAdView;
        mAdView = new AdView(GameActivity1.this);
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
     * Slot banner1 gets key "Game1_1", and so on up to banner9 with "Game1_9"; mainads gets
     * "Game1_10".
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

        addPlainAdView(adbox6, settings.getValue("Game1_1"));
        addPlainAdView(adbox7, settings.getValue("Game1_2"));
        addPlainAdView(adbox8, settings.getValue("Game1_3"));
        addPlainAdView(adbox9, settings.getValue("Game1_4"));
        addPlainAdView(adbox10, settings.getValue("Game1_5"));
        addPlainAdView(adbox11, settings.getValue("Game1_6"));
        addPlainAdView(adbox12, settings.getValue("Game1_7"));
        addPlainAdView(adbox13, settings.getValue("Game1_8"));
        addPlainAdView(adbox14, settings.getValue("Game1_9"));
        // Only this slot goes through addAdView, so only its outcome decides whether Next or
        // refresh is offered.
        addAdView(adbox15, settings.getValue("Game1_10"));
    }
}
