/*
 * Builds a page of ads and moves the user to the next page when asked. onCreate preloads two
 * interstitials whose unit ids come from AdConfig keys "I5" and "I6", wires the refresh and Next
 * controls, then loadBanners fills nine banner containers and one main container with AdViews.
 * Only the main ad's listener feeds back into the page: on load it enables and relabels
 * nextButton, and on failure it reveals the refresh control. Refresh finishes this page and starts
 * a new copy of it, so every ad is requested again; Next shows the next interstitial if it is
 * ready and opens GameActivity1_3.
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

public class GameActivity1_2 extends AppCompatActivity {
    private static final String TAG = SendQueryActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private AdConfig adConfig;
    private LocalStore localStore;
    private Encryptor sessionTracker;
    private GameState gameState;
    /**
     * Read by the main ad's listener, so it must be assigned before that listener can run.
     */
    private Button nextButton;
    /**
     * refreshAd is shown only from the refresh control; nextAd is shown from Next and from every
     * action bar item selection.
     */
    private InterstitialAd refreshAd, nextAd;


    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game6);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Every ad unit id on this page is looked up in adConfig by key, so changing a key string
        // here changes which unit is requested.
        adConfig = new AdConfig(getApplicationContext());
        localStore = new LocalStore(getApplicationContext());
        sessionTracker = new Encryptor();
        gameState = new GameState();

        list = (ListView) findViewById(R.id.list);

        // Both interstitials start loading here so they may be ready by the time a control is
        // tapped; a tap before loading completes skips the ad and still navigates.
        refreshAd = new InterstitialAd(this);
        refreshAd.setAdUnitId(adConfig.getValue("I5"));

        AdRequest adRequest = new AdRequest.Builder().build();

        refreshAd.loadAd(adRequest);

        nextAd = new InterstitialAd(this);
        nextAd.setAdUnitId(adConfig.getValue("I6"));

        AdRequest nextAdRequest = new AdRequest.Builder().build();

        nextAd.loadAd(nextAdRequest);

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is finished before the new instance starts, so refreshing replaces this
                // page on the back stack instead of stacking copies.
                finish();
                if(refreshAd.isLoaded()){
                    refreshAd.show();
                }
                startActivity(new Intent(getApplicationContext(), GameActivity1_2.class));
            }
        });

        // Assigned before loadBanners runs at the end of onCreate, because addMainAd's listener
        // writes to nextButton.
        nextButton = (Button) findViewById(R.id.Next);
        // From this page, Next leads on to GameActivity1_3.
        findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike refresh, Next does not finish this page, so going back from
                // GameActivity1_3 returns here.
                if(nextAd.isLoaded()){
                    nextAd.show();
                }
                startActivity(new Intent(getApplicationContext(), GameActivity1_3.class));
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
     * nextAd is shown for any selected item, not only the up button, and the call falls through to
     * the superclass either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Handles the back button on the action bar
        if(nextAd.isLoaded()){
            nextAd.show();
        }
        // android.R.id.home is the up button enabled at the end of onCreate; tapping it closes
        // this page.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Builds one full-width AdView for the given ad unit id inside ll and attaches the listener
     * that drives nextButton and the refresh control. The view is added to ll before its size is
     * set and the request is sent.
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
                // Moving past this page depends on the main ad loading; the banners have no such
                // effect.
                nextButton.setEnabled(true);
                nextButton.setText("Continue...");
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // On failure the refresh control becomes visible, giving a way to reload the whole
                // page; nextButton is left as the layout set it.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b() {

            }
        });
    }

    /**
     * Same setup as addMainAd but without a listener, so a banner that fails to load changes
     * nothing else on the page.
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
     * Slot n (banner1 to banner9) gets key "Game1_n" and mainads gets "Game1_10"; for example
     * banner4 requests the unit stored under "Game1_4". Called once from onCreate, after
     * nextButton is assigned.
     */
    public void loadBanners(){
        LinearLayout ll1 = (LinearLayout) findViewById(R.id.banner1);
        addBanner(ll1, adConfig.getValue("Game1_1"));
        LinearLayout ll2 = (LinearLayout) findViewById(R.id.banner2);
        addBanner(ll2, adConfig.getValue("Game1_2"));
        LinearLayout ll3 = (LinearLayout) findViewById(R.id.banner3);
        addBanner(ll3, adConfig.getValue("Game1_3"));
        LinearLayout ll4 = (LinearLayout) findViewById(R.id.banner4);
        addBanner(ll4, adConfig.getValue("Game1_4"));
        LinearLayout ll5 = (LinearLayout) findViewById(R.id.banner5);
        addBanner(ll5, adConfig.getValue("Game1_5"));
        LinearLayout ll6 = (LinearLayout) findViewById(R.id.banner6);
        addBanner(ll6, adConfig.getValue("Game1_6"));
        LinearLayout ll7 = (LinearLayout) findViewById(R.id.banner7);
        addBanner(ll7, adConfig.getValue("Game1_7"));
        LinearLayout ll8 = (LinearLayout) findViewById(R.id.banner8);
        addBanner(ll8, adConfig.getValue("Game1_8"));
        LinearLayout ll9 = (LinearLayout) findViewById(R.id.banner9);
        addBanner(ll9, adConfig.getValue("Game1_9"));
        LinearLayout llm = (LinearLayout) findViewById(R.id.mainads);
        addMainAd(llm, adConfig.getValue("Game1_10"));
    }

}
