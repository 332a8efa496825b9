/*
 * Shows six text values fetched for the current user from AppConfig.levelUrl, with Facebook and
 * AdMob ads around them. onCreate finds the six TextViews and sets up a Facebook banner and
 * interstitial. It then loads the two AdMob banners from the layout, creates two AdMob
 * interstitials from the "I1" and "I2" ids in AdConfig, and finally queues the profile request
 * through AppController. The response handler first consults interstitialAd2, then fills the views
 * when the status matches. The username is sent encrypted and hex-encoded.
 */
package com.evvabex.mpaisapluspro;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelActivity extends AppCompatActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private AdConfig prefs;
    /**
     * Filled in order from the JSON keys "One" to "Six" of the first data element.
     */
    private TextView user1View, user2View, user3View, user4View, user5View, user6View;
    private InterstitialAd interstitialAd1;
    private InterstitialAd interstitialAd2;
    /**
     * Its listener calls show() on this same field from callback onAdLoaded, so the ad is acted on
     * without any user input.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private com.facebook.ads.AdView facebookBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        prefs = new AdConfig(getApplicationContext());
        encryptor = new Encryptor();

        user1View = (TextView) findViewById(R.id.user1);
        user2View = (TextView) findViewById(R.id.user2);
        user3View = (TextView) findViewById(R.id.user3);
        user4View = (TextView) findViewById(R.id.user4);
        user5View = (TextView) findViewById(R.id.user5);
        user6View = (TextView) findViewById(R.id.user6);

        setupFacebookBanner();
        setupFacebookInterstitial();
        loadAdMobBanners();
        setupAdMobInterstitials();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Called last because the response handler uses interstitialAd2 and the six views, and all
        // of them are assigned above.
        loadProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As on the games screen: home checks interstitialAd1 with isLoaded(), and finish runs
        // for every item.
        if (item.getItemId() == android.R.id.home) {
            if (interstitialAd1.isLoaded()) {
                interstitialAd1.show();
            }
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    private Encryptor encryptor;

    public void setupFacebookBanner() {
        // Unlike the AdMob ids, the placement id here is a fixed literal and not a value read from
        // AdConfig.
        facebookBanner = new com.facebook.ads.AdView(this, "FACEBOOK_BANNER_PLACEMENT_ID", AdSize.e);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbanner0);
        // The banner is attached to the fbanner0 container before loadAd() is called on it.
        adContainer.addView(facebookBanner);
        facebookBanner.loadAd();
    }

    public void setupFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        // Every callback only logs under TAG, except onAdLoaded, which also calls show() on the
        // interstitial.
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(TAG, "Interstitial ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                facebookInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        // loadAd() is called only after the listener is attached.
        facebookInterstitial.loadAd();
    }

    public void loadAdMobBanners() {
        // Both banners come from the layout. Nothing here sets their unit id or size, so those
        // must come from activity_level itself.
        final AdView adView0 = (AdView) findViewById(R.id.banner0);
        adView0.loadAd(new AdRequest.Builder().build());

        final AdView adView1 = (AdView) findViewById(R.id.banner1);
        adView1.loadAd(new AdRequest.Builder().build());
    }

    public void setupAdMobInterstitials() {
        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(prefs.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd1.loadAd(adRequest);

        interstitialAd2 = new InterstitialAd(this);
        interstitialAd2.setAdUnitId(prefs.getValue("I2"));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd2.loadAd(adRequest1);
    }

    private void loadProfile() {
        // POST to AppConfig.levelUrl. Volley delivers onResponse on the main thread, so the views
        // can be updated directly inside it.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, AppConfig.levelUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Runs on every response, before parsing, whether or not the status matches.
                if (interstitialAd2.isLoaded()) {
                    interstitialAd2.show();
                }

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    // The views are filled only when status matches this literal exactly. Any
                    // other status shows the server's message as a long toast.
                    if (status.equals("succcess")) {
                        JSONArray dataArray = jObj.getJSONArray("data");
                        // Only the first element of data is read. An empty array throws
                        // JSONException, which ends in the toast below.
                        JSONObject data = dataArray.getJSONObject(0);

                        // getString throws on a missing key, so one absent key stops the fill
                        // partway, leaving the earlier views already updated.
                        user1View.setText(data.getString("One"));
                        user2View.setText(data.getString("Two"));
                        user3View.setText(data.getString("Three"));
                        user4View.setText(data.getString("Four"));
                        user5View.setText(data.getString("Five"));
                        user6View.setText(data.getString("Six"));

                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // Also reached when "status" or "message" is missing, or when the response is
                    // not valid JSON.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged. The views keep their layout text and no toast
                // is shown.
                Log.e(TAG, "Signup Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Returns two request headers, Login and Password, taken from AppConfig.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Login", AppConfig.appName);
                params.put("Password", AppConfig.apiPassword);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> headers = new HashMap<String, String>();
                // The form body has one field, Username. Its value is the stored username,
                // encrypted and then hex-encoded.
                headers.put("Username", Encryptor.toHex(encryptor.encrypt(prefs.getUsername())));
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(loginRequest, "Profile");
    }
}
