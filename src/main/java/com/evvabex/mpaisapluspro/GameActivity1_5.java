/*
 * Shows the last ad page in this chain and leads on to RedeemActivity1. onCreate loads
 * interstitials from AdConfig keys "I1" and "I2", wires refresh and Next, then loadBanners
 * requests nine banners and a main ad with keys "Game1_11" to "Game1_20". The main ad's listener
 * enables and relabels nextButton and stores the load time on success, or shows the refresh
 * control on failure. Refresh replaces this page with a new copy of itself; Next opens
 * RedeemActivity1 and leaves this page on the back stack.
 */
package com.evvabex.mpaisapluspro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Date;

public class GameActivity1_5 extends AppCompatActivity {
    private static final String TAG = SendQueryActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private AdConfig adConfig;
    private LocalStore localStore;
    private Encryptor sessionTracker;
    private GameState gameState;
    /**
     * The main ad's listener writes to this button, so it is looked up before loadBanners starts
     * that request.
     */
    private Button nextButton;
    /**
     * refreshAd is shown only on refresh; nextAd is shown on Next and on any action bar item.
     */
    private InterstitialAd refreshAd, nextAd;


    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game6);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // All ad unit ids here are read from adConfig by key, and the main ad's load time is
        // stored back into it.
        adConfig = new AdConfig(getApplicationContext());
        localStore = new LocalStore(getApplicationContext());
        sessionTracker = new Encryptor();
        gameState = new GameState();

        list = (ListView) findViewById(R.id.list);

        // Loaded during creation; a tap before it is ready simply skips the interstitial and still
        // navigates.
        refreshAd = new InterstitialAd(this);
        refreshAd.setAdUnitId(adConfig.getValue("I1"));

        AdRequest adRequest = new AdRequest.Builder().build();

        refreshAd.loadAd(adRequest);

        nextAd = new InterstitialAd(this);
        nextAd.setAdUnitId(adConfig.getValue("I2"));

        AdRequest nextAdRequest = new AdRequest.Builder().build();

        nextAd.loadAd(nextAdRequest);

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first keeps a single instance of this page rather than piling copies
                // on the back stack.
                finish();
                if(refreshAd.isLoaded()){
                    refreshAd.show();
                }
                startActivity(new Intent(getApplicationContext(), GameActivity1_5.class));
            }
        });

        // Set before loadBanners so addMainAd's listener has a button to update.
        nextButton = (Button) findViewById(R.id.Next);
        findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page is not finished, so backing out of RedeemActivity1 returns here.
                if(nextAd.isLoaded()){
                    nextAd.show();
                }
                startActivity(new Intent(getApplicationContext(), RedeemActivity1.class));
            }
        });
        loadBanners();

        //This enables the back button on the action bar

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

    }



    /**
     * Any selected item shows nextAd; the up button additionally closes the page, and the
     * superclass handles the item afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Handles the back button on the action bar
        if(nextAd.isLoaded()){
            nextAd.show();
        }
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Adds the main full-width AdView to ll for the given unit id; its listener alone decides
     * whether Next unlocks or refresh appears.
     */
    private void addMainAd(LinearLayout ll, String gameId) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(gameId);
        AdRequest adRequest = new AdRequest.Builder().build();
        ll.addView(adView, layoutParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The only place Next is enabled, so moving on depends on this ad loading.
                nextButton.setEnabled(true);
                nextButton.setText("Continue...");
                Date date = Calendar.getInstance().getTime(); //get time stamp
                // Stores the load time as epoch milliseconds in decimal text, e.g. a getTime() of
                // 3000 is saved as "3000".
                adConfig.setLastShown(Long.toString(date.getTime()));
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // On failure the refresh control is shown, which rebuilds the page and re-requests
                // every ad.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b() {

            }
        });
    }

    /**
     * Same setup as addMainAd but with no listener, so a banner's result never affects the
     * controls.
     */
    private void addBanner(LinearLayout ll, String gameId) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(gameId);
        AdRequest adRequest = new AdRequest.Builder().build();
        ll.addView(adView, layoutParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
    }

    /**
     * Slot n maps to key "Game1_(10+n)": banner1 to "Game1_11" up to banner9 to "Game1_19", and
     * mainads to "Game1_20"; for example banner2 requests "Game1_12".
     */
    public void loadBanners(){
        LinearLayout b1l1 = (LinearLayout) findViewById(R.id.banner1);
        addBanner(b1l1, adConfig.getValue("Game1_11"));
        LinearLayout b1l2 = (LinearLayout) findViewById(R.id.banner2);
        addBanner(b1l2, adConfig.getValue("Game1_12"));
        LinearLayout b1l3 = (LinearLayout) findViewById(R.id.banner3);
        addBanner(b1l3, adConfig.getValue("Game1_13"));
        LinearLayout b1l4 = (LinearLayout) findViewById(R.id.banner4);
        addBanner(b1l4, adConfig.getValue("Game1_14"));
        LinearLayout b1l5 = (LinearLayout) findViewById(R.id.banner5);
        addBanner(b1l5, adConfig.getValue("Game1_15"));
        LinearLayout b1l6 = (LinearLayout) findViewById(R.id.banner6);
        addBanner(b1l6, adConfig.getValue("Game1_16"));
        LinearLayout b1l7 = (LinearLayout) findViewById(R.id.banner7);
        addBanner(b1l7, adConfig.getValue("Game1_17"));
        LinearLayout b1l8 = (LinearLayout) findViewById(R.id.banner8);
        addBanner(b1l8, adConfig.getValue("Game1_18"));
        LinearLayout b1l9 = (LinearLayout) findViewById(R.id.banner9);
        addBanner(b1l9, adConfig.getValue("Game1_19"));
        LinearLayout llm = (LinearLayout) findViewById(R.id.mainads);
        addMainAd(llm, adConfig.getValue("Game1_20"));
    }

}
