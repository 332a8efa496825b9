/*
 * Displays one page of ad slots in the activity_game6 layout and leads on to GameActivity1_5.
 * onCreate starts loading interstitials from AdConfig keys "I9" and "I10", wires the refresh and
 * Next controls, then loadBanners places nine banners and one main ad using keys "Game1_1" to
 * "Game1_10". Only the main ad feeds back into the page: loading enables nextButton and records
 * the load time, and failing shows refresh. Refresh swaps this page for a new instance of itself,
 * while Next keeps it on the back stack.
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

public class GameActivity1_4 extends AppCompatActivity {
    private static final String TAG = SendQueryActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private AdConfig adConfig;
    private LocalStore localStore;
    private Encryptor sessionTracker;
    private GameState gameState;
    /**
     * Assigned in onCreate before loadBanners, because the main ad's listener updates it.
     */
    private Button nextButton;
    /**
     * refreshAd is tied to the refresh control, nextAd to Next and to every action bar item
     * selection.
     */
    private InterstitialAd refreshAd, nextAd;


    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game6);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Every ad unit id used here comes from adConfig by key, and the main ad's load time is
        // written back to it.
        adConfig = new AdConfig(getApplicationContext());
        localStore = new LocalStore(getApplicationContext());
        sessionTracker = new Encryptor();
        gameState = new GameState();

        list = (ListView) findViewById(R.id.list);

        // Requested at creation so it can be ready when tapped; if not yet loaded, the tap goes
        // straight to navigation.
        refreshAd = new InterstitialAd(this);
        refreshAd.setAdUnitId(adConfig.getValue("I9"));

        AdRequest adRequest = new AdRequest.Builder().build();

        refreshAd.loadAd(adRequest);

        nextAd = new InterstitialAd(this);
        nextAd.setAdUnitId(adConfig.getValue("I10"));

        AdRequest nextAdRequest = new AdRequest.Builder().build();

        nextAd.loadAd(nextAdRequest);

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting the new copy keeps only one instance of this page on
                // the back stack.
                finish();
                if(refreshAd.isLoaded()){
                    refreshAd.show();
                }
                startActivity(new Intent(getApplicationContext(), GameActivity1_4.class));
            }
        });

        // Must be found before loadBanners, since addMainAd's listener changes its state and text.
        nextButton = (Button) findViewById(R.id.Next);
        findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No finish here, so leaving GameActivity1_5 with back returns to this page.
                if(nextAd.isLoaded()){
                    nextAd.show();
                }
                startActivity(new Intent(getApplicationContext(), GameActivity1_5.class));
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
     * The interstitial is shown on any item, and only android.R.id.home also finishes the page
     * before deferring to the superclass.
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
     * Creates the main full-width AdView inside ll for the given unit id; its listener is what
     * unlocks Next or reveals refresh.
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
                // Next becomes usable only once this ad has loaded.
                nextButton.setEnabled(true);
                nextButton.setText("Continue...");
                Date date = Calendar.getInstance().getTime(); //get time stamp
                // Saves the load moment through adConfig as epoch milliseconds in decimal text,
                // e.g. a getTime() of 2000 becomes "2000".
                adConfig.setLastShown(Long.toString(date.getTime()));
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // A failed main ad exposes the refresh control, which rebuilds the page and
                // requests every ad again.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b() {

            }
        });
    }

    /**
     * Same layout and request as addMainAd but without a listener, so banner failures go unnoticed
     * by the page.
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
     * Banner slot n receives key "Game1_n" and mainads receives "Game1_10"; for example banner7
     * requests the unit stored under "Game1_7".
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
