/*
 * Shows one page of ad slots in the same activity_game6 layout and leads on to GameActivity1_4.
 * onCreate preloads interstitials from AdConfig keys "I7" and "I8", wires refresh and Next, then
 * loadBanners requests nine banners and a main ad using keys "Game1_11" to "Game1_20". When the
 * main ad loads, nextButton is enabled and relabelled and the load time is saved through adConfig;
 * when it fails, the refresh control is shown. Refresh closes this page and starts a fresh copy,
 * and Next leaves this page on the back stack.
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

public class GameActivity1_3 extends AppCompatActivity {
    private static final String TAG = SendQueryActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private AdConfig adConfig;
    private LocalStore localStore;
    private Encryptor sessionTracker;
    private GameState gameState;
    /**
     * Written by the main ad's listener, so it has to be set before loadBanners starts that ad
     * loading.
     */
    private Button nextButton;
    /**
     * refreshAd belongs to the refresh control; nextAd is shown by Next and by any action bar
     * item.
     */
    private InterstitialAd refreshAd, nextAd;

    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game6);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Source of every ad unit id on this page, and also where the main ad's load time is
        // stored.
        adConfig = new AdConfig(getApplicationContext());
        localStore = new LocalStore(getApplicationContext());
        sessionTracker = new Encryptor();
        gameState = new GameState();

        list = (ListView) findViewById(R.id.list);


        // Loaded up front; if a control is tapped before an interstitial is ready, the ad is
        // skipped but navigation still happens.
        refreshAd = new InterstitialAd(this);
        refreshAd.setAdUnitId(adConfig.getValue("I7"));

        AdRequest adRequest = new AdRequest.Builder().build();

        refreshAd.loadAd(adRequest);

        nextAd = new InterstitialAd(this);
        nextAd.setAdUnitId(adConfig.getValue("I8"));

        AdRequest nextAdRequest = new AdRequest.Builder().build();

        nextAd.loadAd(nextAdRequest);

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first means the restarted page takes this one's place rather than
                // adding a second copy behind it.
                finish();
                if(refreshAd.isLoaded()){
                    refreshAd.show();
                }
                startActivity(new Intent(getApplicationContext(), GameActivity1_3.class));
            }
        });

        // Looked up before loadBanners is called, since addMainAd's listener uses it.
        nextButton = (Button) findViewById(R.id.Next);
        findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does not finish this page, so back navigation from GameActivity1_4 comes
                // back here.
                if(nextAd.isLoaded()){
                    nextAd.show();
                }
                startActivity(new Intent(getApplicationContext(), GameActivity1_4.class));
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
     * nextAd is shown whichever item is selected; only the up button also closes the page, and the
     * superclass result is always returned.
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
     * Adds a full-width AdView for the given unit id to ll and listens for its result; this ad
     * alone decides whether Next becomes usable or refresh appears.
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
                // Enabling and relabelling happen only on a successful load, so a page whose main
                // ad never loads keeps Next as the layout defines it.
                nextButton.setEnabled(true);
                nextButton.setText("Continue...");
                Date date = Calendar.getInstance().getTime(); //get time stamp
                // The load time is stored as milliseconds since the epoch written as a decimal
                // string, e.g. a Date whose getTime() is 1500 is saved as "1500".
                adConfig.setLastShown(Long.toString(date.getTime()));
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Failure reveals the refresh control so the whole page can be rebuilt and every
                // ad requested again.
                findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            }

            @Override
            public void b() {

            }
        });
    }

    /**
     * Like addMainAd but with no listener, so banner load results have no effect on the page's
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
     * Slot n maps to key "Game1_(10+n)": banner1 to "Game1_11" through banner9 to "Game1_19", and
     * mainads to "Game1_20"; for example banner4 requests "Game1_14".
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
