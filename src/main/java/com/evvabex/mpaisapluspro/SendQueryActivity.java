/*
 * Sends a support message. The Send button checks the mobile, the email and the message length,
 * then submitQuery posts them to AppConfig.queryUrl with the mobile already encrypted to hex. The
 * server's reply message is shown as a toast whatever the status, and the screen stays open.
 * onCreate also fills the same Facebook and AdMob slots as the sign-up screen, reading the AdMob
 * ids from AdConfig.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendQueryActivity extends AppCompatActivity {
    private static final String TAG = SendQueryActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private AdConfig sessionManager;
    private LocalStore dbHelper;
    private EditText mobileField;
    private EditText emailField;
    private EditText queryField;
    private Encryptor encryptor;

    private InterstitialAd interstitialAd;
    private InterstitialAd secondInterstitialAd;

    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private com.facebook.ads.AdView fbBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_query);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        sessionManager = new AdConfig(getApplicationContext());
        dbHelper = new LocalStore(getApplicationContext());
        encryptor = new Encryptor();

        Button sendQueryBtn = findViewById(R.id.SendQuery);

        mobileField = findViewById(R.id.Mobile);
        emailField = findViewById(R.id.Email);
        queryField = findViewById(R.id.Query);


        sendQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so one tap marks only one
                // field; any 10 characters pass this one.
                if(mobileField.getText().toString().length() != 10) {
                    mobileField.setError("Enter 10 Digit Mobile!");
                }
                else if(emailField.getText().toString().length() < 0 || !emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")){
                    emailField.setError("Enter Valid Email!");
                }

                else if(queryField.getText().toString().length() < 50){
                    queryField.setError("Enter your message minimum 50 letters!");
                }
                else{
                    // The mobile is encrypted here, so submitQuery's mobile parameter already
                    // holds hex and getParams() sends it unchanged.
                    submitQuery(Encryptor.toHex(encryptor.encrypt(mobileField.getText().toString())) , emailField.getText().toString() , queryField.getText().toString() );
                }
            }
        });


        loadFbBanner();
        loadFbInterstitial();
        loadAdMobBanners();
        loadAdMobInterstitials();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }
    /**
     * Any selected menu item closes the screen; only the home item also passes through the
     * interstitial check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs an fbanner0 container in activity_send_query, since the banner is added to it before
     * the request.
     */
    public void loadFbBanner(){
        // Instantiate an AdView object.
        fbBannerAd = new com.facebook.ads.AdView(this, "FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.fbanner0);

        // Add the ad view to your activity layout
        adContainer.addView(fbBannerAd);

        // Request an ad
        fbBannerAd.loadAd();

    }


    /**
     * All callbacks only log, except onAdLoaded, which calls back into fbInterstitialAd.
     */
    public void loadFbInterstitial(){
        // Instantiate the interstitial ad view.
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID");

        // Set a listener to get notified on changes or when the user interact with the ad.
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");

                fbInterstitialAd.show();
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

        fbInterstitialAd.loadAd();
    }

    /**
     * Builds one full-width, wrap-height banner per call; the unit id is set first and loadAd runs
     * last.
     */
    private void addAdMobBanner(LinearLayout adContainer, String bannerId) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(bannerId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adContainer.addView(adView, layoutParams);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequest);
    }

    /**
     * Fills containers banner0, banner1 and banner2 with the ids stored under Login1, Login2 and
     * Login3, the same keys the sign-up screen uses.
     */
    public void loadAdMobBanners() {
        LinearLayout adContainer;
        adContainer = findViewById(R.id.banner0);
        addAdMobBanner(adContainer, sessionManager.getValue("Login1"));
        adContainer = findViewById(R.id.banner1);
        addAdMobBanner(adContainer, sessionManager.getValue("Login2"));
        adContainer = findViewById(R.id.banner2);
        addAdMobBanner(adContainer, sessionManager.getValue("Login3"));
    }

    /**
     * Takes the unit ids from AdConfig keys I1 and I2; secondInterstitialAd is assigned here
     * before any query can be sent, so the response callback can read it.
     */
    public void loadAdMobInterstitials(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        secondInterstitialAd = new InterstitialAd(this);
        secondInterstitialAd.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest secondAdRequest = new AdRequest.Builder().build();
        secondInterstitialAd.loadAd(secondAdRequest);
    }

    private void submitQuery(final String mobile , final String email , final String query ) {
        String tag_string_req = "req_login";

        progressDialog.setMessage("Login in ...");

        // Cancelable progress dialog that stays up until a callback dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(this, "Send Query",
                "Please wait...", true, true);
        // Request method 1 is POST
        StringRequest strReq = new StringRequest(1,
                AppConfig.queryUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());

                if(secondInterstitialAd.isLoaded()){
                    secondInterstitialAd.show();
                }
                dialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    // Both branches show the server's message and leave the fields filled, so the
                    // user can edit the form and send again.
                    if (status.equals("succcess")) {
                        Toast.makeText(getApplicationContext() , message, Toast.LENGTH_LONG).show();


                    } else {

                        Toast.makeText(getApplicationContext() , message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks status or message, shows the
                    // parse error text instead of a server message.
                    Toast.makeText(getApplicationContext() , "Json error: "+e.getMessage() , Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Signup Error: " + error.getMessage());
                dialog.dismiss();
                Toast.makeText(getApplicationContext() , "Query not sent, please try again", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Login", AppConfig.appName);
                params.put("Password", AppConfig.apiPassword);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting params to query url
                Map<String, String> params = new HashMap<String, String>();
                params.put("Mobile", mobile);
                params.put("Email", email);
                params.put("Query", query);

                return params;
            }

        };



        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }
}
