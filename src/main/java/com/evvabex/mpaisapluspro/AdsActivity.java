/*
 * Shows a list of messages fetched from a server, with a button that dials a phone number returned
 * by that same server, and surrounds both with ads. onCreate builds the helpers and loads one
 * com.facebook.ads banner, one com.facebook.ads interstitial, three inline AdMob banners and two
 * AdMob interstitials. It then calls fetchAds, which posts the hex-encoded encrypted username
 * through the shared AppController queue. The response callback sets mobile and, on success, fills
 * messages and dates and hands them to AdsAdapter for the ListView. The dial button reads mobile
 * only when clicked, so a click before any response opens the dialer with no number.
 */
package com.evvabex.mpaisapluspro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsActivity extends AppCompatActivity {

    /**
     * Gets its adapter only from the fetchAds response, so it stays empty until a successful
     * reply.
     */
    ListView listView;
    /**
     * Written by the fetchAds response callback and read by the dial button when it is clicked.
     */
    public String mobile = "";
    /**
     * messages and dates are replaced with new lists on each successful response and filled in
     * step, so index i of both comes from the same element of "data".
     */
    public ArrayList<String> messages;
    public ArrayList<String> dates;

    private ProgressDialog progressDialog;
    private Encryptor encryptor;
    private AdConfig settings;
    /**
     * interstitialAd is offered from the home menu item, and interstitialAdSecond when the fetch
     * response arrives. Both are created in setupAdmobInterstitials, which must run before either
     * path.
     */
    private InterstitialAd interstitialAd, interstitialAdSecond;
    private static final String TAG = AdsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);
        encryptor = new Encryptor();
        // Supplies the ad unit ids by key and the username that fetchAds encrypts.
        settings = new AdConfig(getApplicationContext().getApplicationContext());
        listView = (ListView) findViewById(R.id.list);
        setupFbBanner();
        setupFbInterstitial();
        setupBanners();
        setupAdmobInterstitials();
        Button btn = (Button) findViewById(R.id.ContactNow);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mobile));
                startActivity(intent);
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Runs last, so interstitialAdSecond already exists when onResponse tests it; Volley
        // delivers the response on the main thread after onCreate has returned.
        fetchAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The interstitial is offered only for the home item and only when isLoaded() is true.
            // finish() below runs for every item either way.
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
     * The banner view is created with this activity as its context and is added to the fbanner0
     * container before loadAd() is called on it.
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
     * The listener's onAdLoaded callback calls fbInterstitial.show() at once, so no user step gates
     * this interstitial. The other callbacks only log.
     */
    public void setupFbInterstitial() {
        // Instantiate the interstitial ad
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");

        // Set listeners for the Interstitial Ad
        fbInterstitial.setAdListener(new InterstitialAdListener() {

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
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                fbInterstitial.show();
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

        // loadAd() is called only after the listener has been attached.
        fbInterstitial.loadAd();
    }

    /**
     * Builds a banner in code with full width and wrapped height. The unit id and size are both
     * set before loadAd, as AdMob needs them at load time.
     */
    private void addBannerAd(LinearLayout adbox, String adunit) {

        AdView mAdView;
        mAdView = new AdView(AdsActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mAdView.setAdUnitId(adunit);
        AdRequest adRequest = new AdRequest.Builder().build();
        adbox.addView(mAdView, params);
        mAdView.setAdSize(AdSize.e);
        mAdView.loadAd(adRequest);
    }

    /**
     * Three slots, with unit ids read from the AdConfig keys "Login1" to "Login3" in layout order.
     */
    public void setupBanners() {
        LinearLayout adbox0 = (LinearLayout) findViewById(R.id.banner0);
        LinearLayout adbox1 = (LinearLayout) findViewById(R.id.banner1);
        LinearLayout adbox2 = (LinearLayout) findViewById(R.id.banner2);
        addBannerAd(adbox0, settings.getValue("Login1"));
        addBannerAd(adbox1, settings.getValue("Login2"));
        addBannerAd(adbox2, settings.getValue("Login3"));
    }

    /**
     * Both interstitials start loading at once, with unit ids from keys "I1" and "I2". Nothing is
     * shown here.
     */
    public void setupAdmobInterstitials() {
        interstitialAd = new InterstitialAd(AdsActivity.this);
        interstitialAd.setAdUnitId(settings.getValue("I1"));
        AdRequest adRequestI = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestI);

        interstitialAdSecond = new InterstitialAd(AdsActivity.this);
        interstitialAdSecond.setAdUnitId(settings.getValue("I2"));
        AdRequest adRequesti2 = new AdRequest.Builder().build();
        interstitialAdSecond.loadAd(adRequesti2);
    }

    /**
     * Posts to AppConfig.adsUrl and fills the list from the reply.
     */
    private void fetchAds() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.adsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The second interstitial is offered before parsing, so it can appear whatever the
                // status turns out to be.
                if (interstitialAdSecond.isLoaded()) {
                    interstitialAdSecond.show();
                }
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Each getString throws JSONException when its key is absent, which lands in
                    // the catch below. A reply missing "status" therefore leaves mobile unchanged.
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");
                    // Assigned before the status check, so even a failed status updates the number
                    // the button dials.
                    mobile = jObj.getString("mobile");

                    // Only a status equal to this exact literal fills the list; any other value
                    // shows the server's message as a toast.
                    if (status.equals("succcess")) {
                        JSONArray jsonArray = jObj.getJSONArray("data");
                        messages = new ArrayList<String>();
                        dates = new ArrayList<String>();

                        // An empty "data" array yields empty lists, and the ListView shows no
                        // rows.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            messages.add(temp.getString("message"));
                            dates.add(temp.getString("create_date"));

                        }
                        // A fresh adapter is set on each success, sharing the same list objects as
                        // the activity's fields.
                        AdsAdapter adapter = new AdsAdapter(getApplicationContext().getApplicationContext(), messages, dates);
                        listView.setAdapter(adapter);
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
                // Network and HTTP failures are only logged. No toast is shown and the list keeps
                // whatever it held before.
                Log.e(TAG, "Signup Error: " + error.getMessage());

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
                params.put("Username", Encryptor.toHex(encryptor.encrypt(settings.getUsername())));
                return params;
            }

        };
        // Volley needs a tag for grouping requests; an empty tag would fall back to
        // AppController.LOG_TAG.
        AppController.getInstance().addToRequestQueue(strReq,
                "req_Level");

    }

    /**
     * Holds the two parallel lists. Only messages decides the row count and the row text.
     */
    public class AdsAdapter extends BaseAdapter {
        ArrayList<String> messages;
        ArrayList<String> dates;
        Context context;
        /**
         * Passing this null parent to inflate returns the row without attaching it, which leaves
         * attaching to the ListView.
         */
        final ViewGroup noParent = null;

        AdsAdapter(Context context, ArrayList<String> messages, ArrayList<String> dates) {
            this.messages = messages;
            this.dates = dates;
            this.context = context;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id; rows have no stable ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one and inflates only new rows. The
            // text is set on every call, so a recycled row never shows stale text.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.listview_ads, noParent);
            }
            TextView txt = (TextView) view.findViewById(R.id.Message);
            txt.setText(messages.get(position));
            return view;
        }
    }

}
