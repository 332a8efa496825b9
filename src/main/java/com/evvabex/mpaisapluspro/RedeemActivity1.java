/*
 * Credits the user for opening a banner ad and staying away from the app long enough. Three
 * banners share one unit id, chosen by the "GameCounter" preference. Opening any of them shows an
 * interstitial, stores the current time in AdConfig, and starts a visible countdown. When the user
 * comes back, AdWatchChecker judges the stored time, and only if it reports expiry does login()
 * post the credit to the server. A successful reply updates the local wallet and completion
 * counters and relaunches this activity.
 */
package com.evvabex.mpaisapluspro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity1 extends AppCompatActivity {

    private static final String TAG = RedeemActivity1.class.getSimpleName();
    private Encryptor encryptor;
    private ProgressDialog progressDialog;
    private InterstitialAd secondInterstitialAd;
    private AdConfig prefs;
    private InterstitialAd interstitialAd;
    /**
     * Decides, from the stored ad-open time, whether enough time has passed to earn the credit.
     */
    private AdWatchChecker adWatchChecker;
    private GameDataStore gameDataStore;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_redeem1);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.prefs = new AdConfig(getApplicationContext());
        this.gameDataStore = new GameDataStore(getApplicationContext());
        this.encryptor = new Encryptor();
        this.adWatchChecker = new AdWatchChecker();
        loadBanners();
        setupInterstitials();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Any menu item finishes the screen. The home item first shows the "I5" interstitial when it
     * has loaded.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Each banner gets its own listener, so opening any of the three banners starts the same
     * timing flow.
     */
    private void loadBanner(LinearLayout layout, String unit_id) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(unit_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(adView, params);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            // Stores the time the ad was started and begins the countdown
            public void onAdOpened() {
                // The same "I5" interstitial used by the home button is shown here, if loaded.
                if (RedeemActivity1.this.interstitialAd.isLoaded()) {
                    RedeemActivity1.this.interstitialAd.show();
                }
                Date date = Calendar.getInstance().getTime();
                // The open time is stored as epoch milliseconds in text form, for example
                // "1700000000000", and read back by onAdClosed.
                RedeemActivity1.this.prefs.setAdsDate(Long.toString(date.getTime()));
                RedeemActivity1.this.startCountdown();
            }

            // Sends the reward only if the ad was watched long enough
            public void onAdClosed() {
                // The check uses only the stored open time. If no banner was opened in this run,
                // isExpired judges whatever time was saved earlier.
                if (RedeemActivity1.this.adWatchChecker.isExpired(RedeemActivity1.this.prefs.getAdsDate())) {
                    RedeemActivity1.this.login();
                } else {
                    Toast.makeText(RedeemActivity1.this.getApplicationContext(), "Try again, Ads watching time minimum 15 Seconds", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void loadBanners() {
        // The unit id key is built from the counter. Example: GameCounter "3" gives key "Game1_3",
        // and all three banners use the id stored under it.
        String GameKey = "Game1_" + this.prefs.getValue("GameCounter");
        loadBanner((LinearLayout) findViewById(R.id.banner0), this.prefs.getValue(GameKey));
        loadBanner((LinearLayout) findViewById(R.id.banner1), this.prefs.getValue(GameKey));
        loadBanner((LinearLayout) findViewById(R.id.banner2), this.prefs.getValue(GameKey));
    }

    public void setupInterstitials() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(this.prefs.getValue("I5"));
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        this.secondInterstitialAd = new InterstitialAd(this);
        this.secondInterstitialAd.setAdUnitId(this.prefs.getValue("I6"));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        this.secondInterstitialAd.loadAd(adRequest2);
    }

    /**
     * Counts down six seconds in one-second steps, toasting the whole seconds left; 5999 ms shows
     * as 5. The toasts are only a display and do not affect the credit, which onAdClosed decides.
     */
    private void startCountdown() {
        new CountDownTimer(6000, 1000) {
            public void onTick(long millisUntilFinished) {
                Toast.makeText(RedeemActivity1.this.getApplicationContext(), String.valueOf(millisUntilFinished / 1000), Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                Toast.makeText(RedeemActivity1.this.getApplicationContext(), "Press Back Button", Toast.LENGTH_LONG).show();
            }
        }.start();
    }

    /**
     * Posts the credit request to the game-amount endpoint. The progress dialog here can be
     * cancelled by the user, unlike on the other screens.
     */
    private void login() {
        this.progressDialog.setMessage("Login in ...");
        final ProgressDialog progress = ProgressDialog.show(this, "", "Please wait...", true, true);
    StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                AppConfig.setGameAmountUrl,
                new Response.Listener<String>() {
                    public void onResponse(String str) {
                        Log.d(RedeemActivity1.TAG, "Login Response: " + str.toString());
                        // The second interstitial ("I6") is shown as soon as any reply arrives,
                        // before parsing.
                        if (RedeemActivity1.this.secondInterstitialAd.isLoaded()) {
                            RedeemActivity1.this.secondInterstitialAd.show();
                        }
                        progress.dismiss();
                        try {
                            JSONObject jSONObject = new JSONObject(str);
                            String status = jSONObject.getString("status");
                            String message = jSONObject.getString("message");
                            // The status must equal "succcess" as spelled; any other value only
                            // shows the server's message.
                            if (status.equals("succcess")) {
                                // Adds one to the local wallet for the current play slot. Example:
                                // GamesPlay "2" and a stored GameWallet2 of 4 give 5.
                                RedeemActivity1.this.prefs.setIntValue("GameWallet" + RedeemActivity1.this.prefs.getValue("GamesPlay"), Integer.valueOf(RedeemActivity1.this.prefs.getIntValue("GameWallet" + RedeemActivity1.this.prefs.getValue("GamesPlay")).intValue() + 1));
                                // Marks this counter/play pair as done. Example: GameCounter "3"
                                // and GamesPlay "2" set CompleteGame3_2 to 1.
                                RedeemActivity1.this.prefs.setIntValue("CompleteGame" + RedeemActivity1.this.prefs.getValue("GameCounter") + "_" + RedeemActivity1.this.prefs.getValue("GamesPlay"), Integer.valueOf(1));
                                // Starts RedeemActivity1 anew, so its onCreate loads fresh banners
                                // using the current counter values.
                                RedeemActivity1.this.startActivity(new Intent(RedeemActivity1.this.getApplicationContext(), RedeemActivity1.class));
                                Toast.makeText(RedeemActivity1.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                return;
                            }
                            Toast.makeText(RedeemActivity1.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RedeemActivity1.this.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(RedeemActivity1.TAG, "Signup Error: " + volleyError.getMessage());
                        progress.dismiss();
                        // A network failure closes the dialog and tells the user that no coins
                        // were added.
                        Toast.makeText(RedeemActivity1.this.getApplicationContext(), "Coins not added, please try again", Toast.LENGTH_LONG).show();
                    }
                }
            ) {
                // "Coin" carries the GameCounter preference and "GameCounter" carries the
                // GamesPlay preference, alongside the encrypted, hex-encoded username.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Username", Encryptor.toHex(RedeemActivity1.this.encryptor.encrypt(RedeemActivity1.this.prefs.getUsername())));
                    params.put("Coin", RedeemActivity1.this.prefs.getValue("GameCounter"));
                    params.put("GameCounter", RedeemActivity1.this.prefs.getValue("GamesPlay"));
                    return params;
                }

                // The same "Login" and "Password" headers as the other requests, taken from
                // AppConfig.
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Login", AppConfig.appName);
                    params.put("Password", AppConfig.apiPassword);
                    return params;
                }
            };
                String str = "req_login";
        // Queues the request under the tag "req_login"; the listeners above handle its outcome.
        AppController.getInstance().addToRequestQueue(stringRequest, str);
    }
}
