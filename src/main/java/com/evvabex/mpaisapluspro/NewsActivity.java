/*
 * Shows a list of news messages with their dates, fetched by posting the session username,
 * encrypted and encoded, to AppConfig.newsUrl. onCreate sets up the ad views and the social icon
 * links, then calls loadNews. That method's response handler fills the messages and dates lists
 * and hands them to NewsAdapter, which renders them in the ListView. The two lists are kept
 * index-aligned: entry i of each comes from the same element of the reply's data array, and the
 * adapter depends on that pairing. Ad unit ids come from AdConfig values stored by MainActivity.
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
import android.widget.ImageView;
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

public class NewsActivity extends AppCompatActivity {

    private static final String LOG_TAG = NewsActivity.class.getSimpleName();
    /**
     * Both lists are null until a successful reply. Each load then replaces them with new lists
     * instead of appending, so earlier entries never carry over.
     */
    public ArrayList<String> messages;
    public ArrayList<String> dates;
    ListView newsList;
    private AdConfig sessionManager;
    private Encryptor cryptoHelper;
    private ProgressDialog progressDialog;
    private InterstitialAd firstInterstitialAd;
    private InterstitialAd secondInterstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private com.facebook.ads.AdView facebookBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);
        cryptoHelper = new Encryptor();
        sessionManager = new AdConfig(getApplicationContext().getApplicationContext());

        // The list shows nothing until loadNews's reply sets an adapter on it.
        newsList = (ListView) findViewById(R.id.list);

        setupFacebookBanner();
        setupFacebookInterstitial();
        loadBannerAds();
        loadInterstitialAds();

        // The two icons hand fixed pages to an external app via ACTION_VIEW; they do not depend on
        // the news request.
        ImageView facebookImageView = (ImageView) findViewById(R.id.facebook);
        facebookImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleOfficialPage/"));
                startActivity(i);
            }
        });

        ImageView youtubeImageView = (ImageView) findViewById(R.id.youtube);
        youtubeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"));
                startActivity(i);
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // loadNews is called last, after loadInterstitialAds has assigned secondInterstitialAd,
        // which the response handler dereferences.
        loadNews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As in LoginActivity, only the home item triggers the interstitial calls, but every item
        // finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            if (firstInterstitialAd.isLoaded()) {
                firstInterstitialAd.show();
            }
        }
        this.finish();
        return super.onOptionsItemSelected(item);
    }

    public void setupFacebookBanner() {
        // The banner uses a fixed placement-id string and goes into this layout's fbanner0
        // container.
        facebookBanner = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.e);
        ((LinearLayout) findViewById(R.id.fbanner0)).addView(facebookBanner);
        facebookBanner.loadAd();
    }

    public void setupFacebookInterstitial() {

        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");

        // Every callback only logs, except onAdLoaded, which calls show() on this interstitial; the
        // listener is attached before loadAd() is called at the end of the method.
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
     * Follows the same steps as LoginActivity's addAdBanner; only the size constant passed to
     * setAdSize differs.
     */
    private void addAdBanner(LinearLayout codeBlock, String adunit) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(adunit);
        AdRequest adRequests = new AdRequest.Builder()
                .build();
        codeBlock.addView(adView, lp);
        adView.setAdSize(AdSize.a);
        adView.loadAd(adRequests);
    }

    public void loadBannerAds() {
        // Reuses keys Login1 and Login2, the same unit ids as LoginActivity's first two banners,
        // for the two containers in activity_news.
        addAdBanner((LinearLayout) findViewById(R.id.banner0), sessionManager.getValue("Login1"));
        addAdBanner((LinearLayout) findViewById(R.id.banner1), sessionManager.getValue("Login2"));
    }

    public void loadInterstitialAds() {
        firstInterstitialAd = new InterstitialAd(this);
        firstInterstitialAd.setAdUnitId(sessionManager.getValue("I1"));
        AdRequest requestFirstInterstitialAd = new AdRequest.Builder().build();
        firstInterstitialAd.loadAd(requestFirstInterstitialAd);

        secondInterstitialAd = new InterstitialAd(this);
        secondInterstitialAd.setAdUnitId(sessionManager.getValue("I2"));
        AdRequest requestSecondInterstitialAd = new AdRequest.Builder().build();
        secondInterstitialAd.loadAd(requestSecondInterstitialAd);
    }

    private void loadNews() {
        // Tag used to cancel the request
        String tagString_req = "req_Level";

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.newsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // This runs for every reply, successful or not, before any parsing.
                if (secondInterstitialAd.isLoaded()) {
                    secondInterstitialAd.show();
                }

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");
                    // Only an exact match of this literal loads the list; any other status shows
                    // the server message, and the list keeps its previous contents.
                    if (status.equals("succcess")) {
                        JSONArray dataArray = jObj.getJSONArray("data");
                        messages = new ArrayList<>();
                        dates = new ArrayList<>();
                        // Every item needs both a message and a create_date. A missing key throws
                        // partway through and skips setAdapter, leaving the new lists unequal. For
                        // example, if the second of three items lacks create_date, messages holds
                        // 2 entries and dates holds 1 when the JSON error toast appears. An empty
                        // data array gives an adapter with zero rows.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonArray = dataArray.getJSONObject(i);
                            messages.add(jsonArray.getString("message"));
                            dates.add(jsonArray.getString("create_date"));
                        }

                        // The adapter keeps references to these same lists rather than copies. A
                        // later load builds new lists, so an older adapter keeps showing its own
                        // until it is replaced here.
                        NewsAdapter adapter = new NewsAdapter(getApplicationContext().getApplicationContext(), messages, dates);

                        newsList.setAdapter(adapter);

                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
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
                // Failures are only logged, and the list stays as it was.
                Log.e(LOG_TAG, "Signup Error: " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Login", AppConfig.appName);
                headers.put("Password", AppConfig.apiPassword);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // The username comes from AdConfig, where LoginActivity stores it after a
                // successful login. It is encrypted and encoded the same way LoginActivity posts
                // the mobile.
                params.put("Username", Encryptor.toHex(cryptoHelper.encrypt(sessionManager.getUsername())));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tagString_req);
    }

    /**
     * The row count is the size of messages, so dates must hold at least as many entries or
     * getView fails on the missing index. getItem returns only the message, and the item id is the
     * position itself.
     */
    public class NewsAdapter extends BaseAdapter {

        ArrayList<String> messages;
        ArrayList<String> dates;
        Context context;
        /**
         * Passing this null parent to inflate makes the inflater return the new row on its own,
         * without attaching it to any view group.
         */
        final ViewGroup emptyParent = null;

        NewsAdapter(Context context, ArrayList<String> Messages, ArrayList<String> Dates) {
            this.messages = Messages;
            this.dates = Dates;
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

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is, and only a missing one is inflated. Both text views
            // are set on every call, so a reused row never shows text left from an earlier
            // position.
            View gridView = convertView;
            if (convertView == null) {
                // The context here is the application context passed in by loadNews, and it is
                // used only to get the layout inflater.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                gridView = inflater.inflate(R.layout.listview_news, emptyParent);
            }
            TextView Message = (TextView) gridView.findViewById(R.id.Message);
            TextView Date = (TextView) gridView.findViewById(R.id.Date);

            Message.setText(messages.get(position));
            Date.setText(dates.get(position));

            return gridView;
        }
    }
}
