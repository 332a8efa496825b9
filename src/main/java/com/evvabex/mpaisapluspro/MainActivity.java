/*
 * Serves as the launch menu. If AdConfig reports a stored login, it starts HomeActivity and
 * finishes; otherwise its buttons open LoginActivity or hand site pages to a browser. Every
 * creation also posts to AppConfig.URL_CONFIG and copies a fixed list of ad unit ids from the
 * JSON reply into AdConfig, where LoginActivity and NewsActivity read them with getValue. Volley
 * delivers that reply only after onCreate has returned. The interstitials set up at the end of
 * onCreate therefore read values saved by an earlier run, not by this run's reply.
 */
package com.evvabex.mpaisapluspro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * This instance answers the isLoggedIn check and also caches the ad unit ids from the server
     * reply for the other screens.
     */
    private AdConfig sessionManager;
    private InterstitialAd firstInterstitialAd;
    private InterstitialAd secondInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sessionManager = new AdConfig(getApplicationContext());

        sessionManager = new AdConfig(getApplicationContext());
        // finish does not end onCreate, so even on this path the rest still runs: the profile
        // request is queued and all listeners and interstitials are set up for an activity that is
        // closing.
        if (sessionManager.isLoggedIn()) {
            // User is already logged in. Take him to the home activity
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

        // This only queues the request; the buttons below are wired at once, without waiting for
        // the reply.
        loadProfile();

        Button Login = (Button) findViewById(R.id.Login);
        Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login stays inside the app and keeps MainActivity on the back stack, unlike the
                // already-logged-in path, which finishes it.
                Intent MyIntent = new Intent(MainActivity.this, LoginActivity.class);
                MainActivity.this.startActivity(MyIntent);
            }
        });

        findViewById(R.id.Register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button and the ones after it each hand a site page to an external app via
                // ACTION_VIEW; none of them needs a login or a server reply.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=site/signup"));
                startActivity(i);
            }
        });

        findViewById(R.id.About).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=site/about"));
                startActivity(i);
            }
        });

        findViewById(R.id.Plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=site/plan"));
                startActivity(i);
            }
        });
        findViewById(R.id.Products).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=site/products"));
                startActivity(i);
            }
        });
        findViewById(R.id.Task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=site/task"));
                startActivity(i);
            }
        });
        findViewById(R.id.Offers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=site/offers"));
                startActivity(i);
            }
        });
        findViewById(R.id.TopLeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=site/topleaders"));
                startActivity(i);
            }
        });
        findViewById(R.id.EventImages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=site/eventimages"));
                startActivity(i);
            }
        });
        findViewById(R.id.EventVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=site/eventvideos"));
                startActivity(i);
            }
        });

        setupInterstitialAds();
    }

    /**
     * Uses the same I1 and I2 keys as LoginActivity and NewsActivity. On a first run, before any
     * reply has been stored, the ids are whatever getValue returns for unset keys.
     */
    public void setupInterstitialAds() {
        firstInterstitialAd = new InterstitialAd(this);
        firstInterstitialAd.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest requestFirstInterstitialAd = new AdRequest.Builder().build();
        firstInterstitialAd.loadAd(requestFirstInterstitialAd);

        secondInterstitialAd = new InterstitialAd(this);
        secondInterstitialAd.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest requestSecondInterstitialAd = new AdRequest.Builder().build();
        secondInterstitialAd.loadAd(requestSecondInterstitialAd);
    }

    /**
     * Posts an empty parameter map with the same header map that the other screens send, then
     * saves each listed reply field into AdConfig under its own name.
     */
    private void loadProfile() {
        // Tag used to cancel the request
        String tagString_req = "Profile";

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_CONFIG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // All the writes share one try block and run in order. A missing key throws
                    // and stops the sequence at that point: earlier keys are already saved, and
                    // later ones keep their previous values. For example, if Reg2 is absent,
                    // Login1 through Reg1 are updated and everything from Reg2 on is left
                    // unchanged. The status and message keys are read first, so if either is
                    // missing, nothing at all is saved.
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");
                    // Login1 to Login3 feed LoginActivity's three banners; NewsActivity also reads
                    // Login1 and Login2 for its own banners.
                    sessionManager.setValue("Login1", jObj.getString("Login1"));
                    sessionManager.setValue("Login2", jObj.getString("Login2"));
                    sessionManager.setValue("Login3", jObj.getString("Login3"));
                    sessionManager.setValue("Reg1", jObj.getString("Reg1"));
                    sessionManager.setValue("Reg2", jObj.getString("Reg2"));
                    sessionManager.setValue("Reg3", jObj.getString("Reg3"));
                    sessionManager.setValue("Game1_1", jObj.getString("Game1_1"));
                    sessionManager.setValue("Game1_2", jObj.getString("Game1_2"));
                    sessionManager.setValue("Game1_3", jObj.getString("Game1_3"));
                    sessionManager.setValue("Game1_4", jObj.getString("Game1_4"));
                    sessionManager.setValue("Game1_5", jObj.getString("Game1_5"));
                    sessionManager.setValue("Game1_6", jObj.getString("Game1_6"));
                    sessionManager.setValue("Game1_7", jObj.getString("Game1_7"));
                    sessionManager.setValue("Game1_8", jObj.getString("Game1_8"));
                    sessionManager.setValue("Game1_9", jObj.getString("Game1_9"));
                    sessionManager.setValue("Game1_10", jObj.getString("Game1_10"));
                    sessionManager.setValue("Game1_11", jObj.getString("Game1_11"));
                    sessionManager.setValue("Game1_12", jObj.getString("Game1_12"));
                    sessionManager.setValue("Game1_13", jObj.getString("Game1_13"));
                    sessionManager.setValue("Game1_14", jObj.getString("Game1_14"));
                    sessionManager.setValue("Game1_15", jObj.getString("Game1_15"));
                    sessionManager.setValue("Game1_16", jObj.getString("Game1_16"));
                    sessionManager.setValue("Game1_17", jObj.getString("Game1_17"));
                    sessionManager.setValue("Game1_18", jObj.getString("Game1_18"));
                    sessionManager.setValue("Game1_19", jObj.getString("Game1_19"));
                    sessionManager.setValue("Game1_20", jObj.getString("Game1_20"));

                    // I1 and I2 are the interstitial unit ids that all three activities load; I3
                    // to I10 are stored the same way.
                    sessionManager.setValue("I1", jObj.getString("I1"));
                    sessionManager.setValue("I2", jObj.getString("I2"));
                    sessionManager.setValue("I3", jObj.getString("I3"));
                    sessionManager.setValue("I4", jObj.getString("I4"));
                    sessionManager.setValue("I5", jObj.getString("I5"));
                    sessionManager.setValue("I6", jObj.getString("I6"));
                    sessionManager.setValue("I7", jObj.getString("I7"));
                    sessionManager.setValue("I8", jObj.getString("I8"));
                    sessionManager.setValue("I9", jObj.getString("I9"));
                    sessionManager.setValue("I10", jObj.getString("I10"));

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a log line is written; the cached ad ids keep whatever an
                // earlier reply stored.
                Log.e(LOG_TAG, "Signup Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // These are the same two AppConfig constants under Login and Password that the
                // other requests send.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Login", AppConfig.appName);
                headers.put("Password", AppConfig.apiPassword);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // No parameters are posted
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tagString_req);
    }
}
