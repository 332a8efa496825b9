/*
 * Shows the signed-in user's notifications in a list and surrounds them with ads. onCreate sets up
 * a Facebook banner and interstitial, two AdMob banners and two AdMob interstitials, then posts
 * the encrypted username to the notification endpoint. A successful reply is split into three
 * parallel lists (usernames, reasons, dates) that NotificationAdapter turns into rows. The AdMob
 * ad unit ids are read from AdConfig keys. The first AdMob interstitial can appear when the home
 * button is pressed, the second when the server replies, and the Facebook one as soon as it
 * finishes loading.
 */
package com.evvabex.mpaisapluspro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class NotificationActivity extends AppCompatActivity {

    /**
     * Log tag shared by the activity and every listener it creates, including the anonymous ad and
     * network callbacks.
     */
    private static final String TAG = NotificationActivity.class.getSimpleName();
    private Encryptor encryptor;
    private ProgressDialog progressDialog;
    private InterstitialAd secondInterstitialAd;
    private AdConfig prefs;
    /**
     * usernames, reasons and dates are parallel lists: entry i of each belongs to the same
     * notification. All three are replaced together on each successful response.
     */
    public ArrayList<String> reasons;
    public ArrayList<String> usernames;
    ListView listView;
    private com.facebook.ads.InterstitialAd FacebookInterstitial;
    private InterstitialAd interstitialAd;
    public ArrayList<String> dates;
    private com.facebook.ads.AdView FacebookBanner;

    /**
     * Binds three parallel lists to rows of the listview_notification layout. The row count comes
     * from usernames alone, so messages and dates must be at least as long, or getView throws
     * IndexOutOfBoundsException.
     */
    public class NotificationAdapter extends BaseAdapter {
        Context context;
        private ViewGroup parent;
        ArrayList<String> dates;
        ArrayList<String> messages;
        ArrayList<String> usernames;

        NotificationAdapter(Context context2, ArrayList<String> usernames2, ArrayList<String> messages2, ArrayList<String> dates2) {
            // Kept null so that inflate returns the new row's own root view without attaching it
            // to any parent.
            this.parent = null;
            this.usernames = usernames2;
            this.messages = messages2;
            this.dates = dates2;
            this.context = context2;
        }

        public int getCount() {
            return this.usernames.size();
        }

        public Object getItem(int i) {
            // Returns the username at the position, not the message text that the row shows.
            return this.usernames.get(i);
        }

        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across reloads of the data.
            return (long) i;
        }

        /**
         * Reuses a recycled row when the ListView supplies one and inflates a new row only
         * otherwise. Only the message and date are written into the row; the username never
         * appears.
         */
        public View getView(int i, View paramView, ViewGroup paramViewGroup) {
            if (paramView == null) {
                paramView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.listview_notification, this.parent);
            }
            TextView tvMessage = (TextView) paramView.findViewById(R.id.Message);
            TextView tvDate = (TextView) paramView.findViewById(R.id.Date);
            tvMessage.setText(this.messages.get(i));
            tvDate.setText(this.dates.get(i));
            return paramView;
        }
    }

    /**
     * prefs must exist before loadBanners and setupInterstitials, because both read ad unit ids
     * from it. listView must be found before loadNotifications, whose response callback sets its
     * adapter.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notification);
        this.progressDialog = new ProgressDialog(getApplicationContext());
        this.progressDialog.setCancelable(false);
        this.encryptor = new Encryptor();
        this.prefs = new AdConfig(getApplicationContext().getApplicationContext());
        this.listView = (ListView) findViewById(R.id.list);
        setupFacebookBanner();
        setupFacebookInterstitial();
        loadBanners();
        setupInterstitials();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        loadNotifications();
    }

    /**
     * Any menu item closes the screen. Only the home (up) item first shows the first AdMob
     * interstitial, and only if that ad has already loaded.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The banner is added to the fbanner0 container before loadAd is called, so it fills in place
     * once the ad arrives.
     */
    public void setupFacebookBanner() {
        com.facebook.ads.AdSize bannerSize = com.facebook.ads.AdSize.e;
        this.FacebookBanner = new com.facebook.ads.AdView(this, "FACEBOOK_BANNER_PLACEMENT_ID", bannerSize);
        ((LinearLayout) findViewById(R.id.fbanner0)).addView(this.FacebookBanner);
        this.FacebookBanner.loadAd();
    }

    public void setupFacebookInterstitial() {
        this.FacebookInterstitial = new com.facebook.ads.InterstitialAd(this, "FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        // Of all the listener's callbacks, only onAdLoaded changes anything; the rest just log.
        this.FacebookInterstitial.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(NotificationActivity.TAG, "Interstitial ad displayed.");
            }

            public void onInterstitialDismissed(Ad ad) {
                Log.e(NotificationActivity.TAG, "Interstitial ad dismissed.");
            }

            public void onError(Ad ad, AdError adError) {
                Log.e(NotificationActivity.TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            public void onAdLoaded(Ad ad) {
                Log.d(NotificationActivity.TAG, "Interstitial ad is loaded and ready to be displayed!");
                // The interstitial is shown the moment it loads, with no user action, so it can
                // cover the list shortly after the screen opens.
                NotificationActivity.this.FacebookInterstitial.show();
            }

            public void onAdClicked(Ad ad) {
                Log.d(NotificationActivity.TAG, "Interstitial ad clicked!");
            }

            public void onLoggingImpression(Ad ad) {
                Log.d(NotificationActivity.TAG, "Interstitial ad impression logged!");
            }
        });
        // Loading is asynchronous. The listener is attached first so that the onAdLoaded call is
        // not missed.
        this.FacebookInterstitial.loadAd();
    }

    /**
     * Builds a new AdMob banner that stretches to the layout's width, using the given unit id. The
     * unit id and size are both set before loadAd is called.
     */
    private void loadBanner(LinearLayout layout, String unit_id) {
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(unit_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(adView, params);
        adView.setAdSize(AdSize.a);
        adView.loadAd(adRequest);
    }

    /**
     * The two banner slots take their unit ids from the "Login1" and "Login2" preference keys.
     */
    public void loadBanners() {
        loadBanner((LinearLayout) findViewById(R.id.banner0), this.prefs.getValue("Login1"));
        loadBanner((LinearLayout) findViewById(R.id.banner1), this.prefs.getValue("Login2"));
    }

    /**
     * Creates and starts loading two interstitials, using the "I1" and "I2" keys. The first waits
     * for the home button; the second is shown from the notification response.
     */
    public void setupInterstitials() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(this.prefs.getValue("I1"));
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        this.secondInterstitialAd = new InterstitialAd(this);
        this.secondInterstitialAd.setAdUnitId(this.prefs.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        this.secondInterstitialAd.loadAd(adRequest2);
    }

    /**
     * Sends one POST request for the user's notifications. While it is in flight, a dialog that
     * cannot be cancelled blocks the screen, and it is dismissed in both the success and error
     * listeners.
     */
    private void loadNotifications() {
        this.progressDialog.setMessage("Level in ...");
        // Because this dialog cannot be cancelled, the user cannot dismiss it while the request is
        // pending; only the two listeners close it.
        final ProgressDialog progress = ProgressDialog.show(this, "Get Notification", "Please wait...", false, false);
    StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                AppConfig.notificationUrl,
                new Response.Listener<String>() {
                    public void onResponse(String str) {
                        // The second interstitial is shown before the body is parsed, so it
                        // appears whether or not the server reports success.
                        if (NotificationActivity.this.secondInterstitialAd.isLoaded()) {
                            NotificationActivity.this.secondInterstitialAd.show();
                        }
                        progress.dismiss();
                        try {
                            JSONObject jSONObject = new JSONObject(str);
                            // getString throws JSONException if "status" or "message" is missing.
                            // The catch below turns that into a "Json error" toast.
                            String status = jSONObject.getString("status");
                            String message = jSONObject.getString("message");
                            // Only the exact string "succcess", spelled as written here, counts as
                            // success. Any other status shows the server's message as a toast
                            // instead.
                            if (status.equals("succcess")) {
                                JSONArray data = jSONObject.getJSONArray("data");
                                // Fresh lists are created here, so a repeated load replaces the
                                // old rows instead of appending to them.
                                NotificationActivity.this.usernames = new ArrayList();
                                NotificationActivity.this.reasons = new ArrayList();
                                NotificationActivity.this.dates = new ArrayList();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsondata = data.getJSONObject(i);
                                    // An empty username marks a message from the admin
                                    NotificationActivity.this.usernames.add(jsondata.getString("Username").isEmpty() ? "Admin" : jsondata.getString("Username"));
                                    // The "reason" field becomes the message text of each row.
                                    NotificationActivity.this.reasons.add(jsondata.getString("reason"));
                                    NotificationActivity.this.dates.add(jsondata.getString("cDateTime"));
                                }
                                // The reasons list is passed in the adapter's messages slot.
                                // Example: data [{Username:"", reason:"Paid", cDateTime:"t1"}]
                                // becomes usernames ["Admin"], messages ["Paid"], dates ["t1"].
                                NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this.getApplicationContext().getApplicationContext(), NotificationActivity.this.usernames, NotificationActivity.this.reasons, NotificationActivity.this.dates);
                                NotificationActivity.this.listView.setAdapter(adapter);
                                // The return skips the message toast below, so a successful load
                                // shows no toast.
                                return;
                            }
                            Toast.makeText(NotificationActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(NotificationActivity.this.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure is only logged and the dialog closed; the user sees no
                        // message.
                        Log.e(NotificationActivity.TAG, "Signup Error: " + volleyError.getMessage());
                        progress.dismiss();
                    }
                }
            ) {

                // Sends the stored username, encrypted and then hex-encoded, as the POST form
                // field "Username".
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Username", Encryptor.toHex(NotificationActivity.this.encryptor.encrypt(NotificationActivity.this.prefs.getUsername())));
                    return params;
                }

                // Every request carries the app name and API password as the "Login" and
                // "Password" headers.
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Login", AppConfig.appName);
                    params.put("Password", AppConfig.apiPassword);
                    return params;
                }
            };
                String str = "req_Level";
        // Queues the request under the tag "req_Level"; the response arrives later through the
        // listeners above.
        AppController.getInstance().addToRequestQueue(stringRequest, str);
    }
}
