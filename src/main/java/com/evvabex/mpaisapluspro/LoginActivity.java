/*
 * Presents a sign-in form that checks the mobile and password lengths locally, then posts them to
 * AppConfig.loginUrl through the shared AppController request queue. A success status stores login
 * state, mobile and username in the AdConfig instance and replaces this screen with HomeActivity;
 * any other status shows the server's message as a toast. onCreate wires the click handlers first,
 * then builds banner and interstitial views whose unit ids are read from AdConfig keys that
 * MainActivity.loadProfile writes, so the ids are whatever those keys hold when this screen opens.
 * The two interstitial fields created at the end of onCreate are later read by the button handler,
 * the options handler and the login response handler.
 */
package com.evvabex.mpaisapluspro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String LOG_TAG = LoginActivity.class.getSimpleName();
    /**
     * One AdConfig instance serves two roles here: getValue supplies ad unit ids, and the
     * setLoggedIn, setMobile and setUsername calls record the session after a successful login.
     */
    private AdConfig sessionManager;
    private LocalStore appSettings;
    /**
     * Encrypts the mobile number before it is posted; the password is posted exactly as typed.
     */
    private Encryptor cryptoHelper;
    private EditText mobileField;
    private EditText passwordField;
    private ProgressDialog progressDialog;
    /**
     * Both interstitial fields stay null until loadInterstitialAds runs at the end of onCreate;
     * the handlers that read them only run after onCreate returns, so they see the created
     * objects.
     */
    private InterstitialAd firstInterstitialAd;
    private InterstitialAd secondInterstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private com.facebook.ads.AdView facebookBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        sessionManager = new AdConfig(getApplicationContext());
        appSettings = new LocalStore(getApplicationContext());
        cryptoHelper = new Encryptor();

        // The Forgot Password link hands a site page to whatever app handles ACTION_VIEW for the
        // URI, leaving this activity in place behind it.
        TextView forgotPasswordTextView = (TextView) findViewById(R.id.ForgotPassword);

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=site%2Frequest-password-reset"));
                startActivity(i);
            }
        });
        /**
         * Register Text View here
         */
        TextView RegisterTextView = (TextView) findViewById(R.id.Register);

        RegisterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
            }
        });

        // Login button
        Button loginButton = (Button) findViewById(R.id.Login);
        mobileField = (EditText) findViewById(R.id.Mobile);
        passwordField = (EditText) findViewById(R.id.Password);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure: the mobile must have at
                // least 8 characters, then the password at least 6, and only when both pass is
                // login called. Length is taken on the untrimmed text, so spaces count; for
                // example, a 7-character mobile is rejected even when the password is valid. Each
                // failure also calls isLoaded() on one interstitial and, when it is true, show(): the
                // second interstitial for the mobile check, the first for the password check.
                if (mobileField.getText().toString().length() < 8) {
                    if (secondInterstitialAd.isLoaded()) {
                        secondInterstitialAd.show();
                    }
                    mobileField.setError("Enter Username!");
                } else if (passwordField.getText().toString().length() < 6) {
                    if (firstInterstitialAd.isLoaded()) {
                        firstInterstitialAd.show();
                    }
                    passwordField.setError("Enter Minimum 6 Digit Password");
                } else {
                    login(mobileField.getText().toString(), passwordField.getText().toString());
                }
            }
        });

        // Banners go into the fbanner0, banner0, banner1 and banner2 containers of activity_login.
        // loadInterstitialAds has to run before any handler that uses the interstitial fields can
        // fire.
        setupFacebookBanner();
        setupFacebookInterstitial();
        loadBannerAds();
        loadInterstitialAds();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item triggers the interstitial calls, but every selected item, home or
        // not, finishes the activity before the superclass handler runs.
        if (item.getItemId() == android.R.id.home) {
            if (firstInterstitialAd.isLoaded()) {
                firstInterstitialAd.show();
            }
        }
        this.finish();
        return super.onOptionsItemSelected(item);
    }

    public void setupFacebookBanner() {
        // The placement id is a fixed string rather than an AdConfig value, so this banner does
        // not change with the server response that MainActivity stores.
        facebookBanner = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        ((LinearLayout) findViewById(R.id.fbanner0)).addView(facebookBanner);
        facebookBanner.loadAd();
    }

    public void setupFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");

        // Every callback only logs, except onAdLoaded, which calls show() on the interstitial this
        // listener is attached to. The listener is set before loadAd() is called at the end of this
        // method.
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(LOG_TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(LOG_TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(LOG_TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(LOG_TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                facebookInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(LOG_TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(LOG_TAG, "Interstitial ad impression logged!");
            }
        });

        facebookInterstitial.loadAd();
    }

    /**
     * Each call creates a new AdView that fills the container's width with wrapped height. The
     * view is added to the container and given its size before loadAd is called with the request
     * built here.
     */
    private void addAdBanner(LinearLayout codeBlock, String adunit) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(adunit);
        AdRequest adRequests = new AdRequest.Builder()
                .build();
        codeBlock.addView(adView, lp);
        adView.setAdSize(AdSize.e);
        adView.loadAd(adRequests);
    }

    public void loadBannerAds() {
        // Keys Login1 to Login3 are written by MainActivity.loadProfile from its server response;
        // one banner is added per container.
        addAdBanner((LinearLayout) findViewById(R.id.banner0), sessionManager.getValue("Login1"));
        addAdBanner((LinearLayout) findViewById(R.id.banner1), sessionManager.getValue("Login2"));
        addAdBanner((LinearLayout) findViewById(R.id.banner2), sessionManager.getValue("Login3"));
    }

    public void loadInterstitialAds() {
        // Each interstitial gets its own unit id, from keys I1 and I2, and its own request; both
        // load as soon as this screen is created.
        firstInterstitialAd = new InterstitialAd(this);
        firstInterstitialAd.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest requestFirstInterstitialAd = new AdRequest.Builder().build();
        firstInterstitialAd.loadAd(requestFirstInterstitialAd);

        secondInterstitialAd = new InterstitialAd(this);
        secondInterstitialAd.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest requestSecondInterstitialAd = new AdRequest.Builder().build();
        secondInterstitialAd.loadAd(requestSecondInterstitialAd);
    }

    private void login(final String mobile, final String password) {
        progressDialog.setMessage("Login in ...");
        // The last argument makes this dialog cancelable, unlike the progressDialog field. Both
        // listeners dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(LoginActivity.this, "Login", "Please wait...", true, true);

        // Tag used to cancel the request
        String tagString_req = "req_login";

        // POSTs to AppConfig.loginUrl; the anonymous subclass below overrides getHeaders() and
        // getParams() to supply the two maps built there.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (secondInterstitialAd.isLoaded()) {
                    secondInterstitialAd.show();
                }

                // The dialog is dismissed before parsing, so even a JSON error leaves the screen
                // usable.
                dialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when a key is absent, so both status and
                    // message must be present even on success; a missing key ends in the catch
                    // block's toast.
                    String Status = jObj.getString("status");
                    String Message = jObj.getString("message");
                        // Only an exact match of this literal counts as success; any other value,
                        // including one that differs only in case, shows the server message
                        // instead.
                        if (Status.equals("succcess")) {
                            JSONArray dataArray = jObj.getJSONArray("data");
                            // Only the first element of data is used. An empty array throws here,
                            // before setLoggedIn, so nothing is saved and the JSON error toast is
                            // shown.
                            JSONObject user = dataArray.getJSONObject(0);
                            // The session is written before HomeActivity starts; MainActivity
                            // reads isLoggedIn on its next launch to skip straight to
                            // HomeActivity. The stored mobile is the raw typed value, not the
                            // encrypted form that was posted.
                            sessionManager.setLoggedIn(true);
                            sessionManager.setMobile(mobile);
                            sessionManager.setUsername(user.getString("username"));
                            Intent intent = new Intent(
                                    getApplicationContext(),
                                    HomeActivity.class);
                            startActivity(intent);
                            // Finishing removes the login form from the back stack, so pressing
                            // back on HomeActivity does not return to it.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG).show();
                        }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Signup Error: " + error.getMessage());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Login failed, please try again", Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // The map holds the same two AppConfig constants, under the keys Login and
                // Password, for every request; it carries no user data.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Login", AppConfig.appName);
                params.put("Password", AppConfig.apiPassword);

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // The mobile is encrypted by cryptoHelper and then passed through the static
                // Encryptor.encode. The password goes as typed, and FcmToken is always an empty
                // string.
                params.put("Mobile", Encryptor.toHex(cryptoHelper.encrypt(mobile)));
                params.put("Password", password);
                params.put("FcmToken", "");

                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tagString_req);
    }
}
