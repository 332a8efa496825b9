/*
 * Takes a product order. The amount is shown from AdConfig, and the user types a delivery address
 * of at least 10 characters. submitOrder posts the amount, the product id "P_Id", the address and
 * the hex-encoded encrypted username to productOrdersUrl through the shared Volley queue, then
 * toasts the server's message. Ads are loaded around the form: a com.facebook.ads banner and
 * interstitial, two AdMob banners declared in the layout, and two AdMob interstitials, shown from
 * the home item and from the order response.
 */
package com.evvabex.mpaisapluspro;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyProductActivity extends AppCompatActivity {
    private static final String LOG_TAG = BuyProductActivity.class.getSimpleName();

    private ProgressDialog progressDialog;
    private Encryptor encryptor;
    private LocalStore dbHelper;
    private AdConfig settings;
    /**
     * amountField is only a display. The amount posted comes from settings, not from this field.
     */
    private EditText amountField, addressField;
    private InterstitialAd interstitialAd, interstitialAdSecond;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_product);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        settings = new AdConfig(getApplicationContext());
        dbHelper = new LocalStore(getApplicationContext());
        encryptor = new Encryptor();
        Button sendButton = (Button) findViewById(R.id.SendQuery);
        addressField = (EditText) findViewById(R.id.Address);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the raw text with no trim. "12 Main" is 7 characters, so it gets
                // the error and nothing is sent, while ten spaces would pass.
                if (addressField.getText().toString().length() < 10) {
                    addressField.setError("Enter Valid Address!");
                } else {
                    submitOrder(addressField.getText().toString());
                }
            }
        });

        setupFbBanner();
        setupFbInterstitial();
        setupBanners();
        // The interstitials are created here in onCreate, before any click can reach submitOrder,
        // which reads interstitialAdSecond.
        setupAdmobInterstitials();

        amountField = (EditText) findViewById(R.id.Amount);
        // Shows settings' "Amount" value after a label; submitOrder posts the same key.
        amountField.setText("Amount : \u20b9 "+settings.getValue("Amount"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Offered only for the home item and only when isLoaded() is true. finish() below runs
            // for any item.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    private com.facebook.ads.AdView fbBanner;
    private com.facebook.ads.InterstitialAd fbInterstitial;

    /**
     * The banner view is created with this activity as context, added to fbanner0 before loadAd() is
     * called on it.
     */
    public void setupFbBanner() {
        // Instantiate the banner view
        fbBanner = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbanner0);

        // Add the ad view to your activity layout
        adContainer.addView(fbBanner);

        // Request an ad
        fbBanner.loadAd();
    }

    /**
     * Callback onAdLoaded calls fbInterstitial.show() at once, so the interstitial needs no user step.
     * The other callbacks only log.
     */
    public void setupFbInterstitial() {
        // Instantiate the interstitial ad
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");

        // Set listeners for the Interstitial Ad
        fbInterstitial.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(LOG_TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(LOG_TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(LOG_TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(LOG_TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                fbInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(LOG_TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(LOG_TAG, "Interstitial ad impression logged!");
            }
        });

        fbInterstitial.loadAd();
    }

    /**
     * Loads the two AdViews declared in the layout as banner0 and banner1. Their unit ids and
     * sizes are not set here, unlike the AdConfig-driven banners on the other screens.
     */
    public void setupBanners() {
        AdView mAdView;
        AdRequest adRequest;
        mAdView = (AdView) findViewById(R.id.banner0);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView = (AdView) findViewById(R.id.banner1);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Unit ids come from keys "I1" and "I2". Both start loading at once, and only the second is
     * used after an order.
     */
    public void setupAdmobInterstitials() {
        interstitialAd = new InterstitialAd(BuyProductActivity.this);
        interstitialAd.setAdUnitId(settings.getValue("I1"));
        AdRequest adRequestI = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestI);

        interstitialAdSecond = new InterstitialAd(BuyProductActivity.this);
        interstitialAdSecond.setAdUnitId(settings.getValue("I2"));
        AdRequest adRequesti2 = new AdRequest.Builder().build();
        interstitialAdSecond.loadAd(adRequesti2);
    }

    /**
     * address is final so the request's map builder can read it when Volley builds the body.
     */
    private void submitOrder(final String address) {
        progressDialog.setMessage("Login in ...");
        // The last argument makes the dialog cancelable, so the user can dismiss it with back
        // while the request is still in flight.
        final ProgressDialog dialog = ProgressDialog.show(this, "Submit Order",
                "Please wait...", true, true);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.productOrdersUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(LOG_TAG, "Login Response: " + response.toString());
                // The second interstitial is offered before the dialog closes and before parsing.
                if (interstitialAdSecond.isLoaded()) {
                    interstitialAdSecond.show();
                }
                dialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");
                    // Both branches toast the same server message, so the status changes nothing
                    // the user sees.
                    if (status.equals("succcess")) {
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Signup Error: " + error.getMessage());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Order not placed, please try again",
                        Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("Login", AppConfig.appName);
                data.put("Password", AppConfig.apiPassword);
                return data;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Amount", settings.getValue("Amount"));
                params.put("Id", settings.getValue("P_Id"));
                params.put("Address", address);
                params.put("Username", Encryptor.toHex(encryptor.encrypt(settings.getUsername())));
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq,
                "req_login");

    }
}
