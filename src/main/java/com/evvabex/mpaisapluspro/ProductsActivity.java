/*
 * Lists the products the server returns and opens a purchase screen for the product the user
 * picks. onCreate prepares a Facebook interstitial and two AdMob interstitials, then posts the
 * encrypted username to the products endpoint. The reply fills three parallel lists (ids, images,
 * amounts) that ProductAdapter shows as rows, and each newly inflated row gets its own AdMob
 * banner. Tapping a row writes that product's id and amount into AdConfig under "P_Id" and
 * "Amount" before BuyProductActivity starts, which is how the choice is handed on.
 */
package com.evvabex.mpaisapluspro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsActivity extends AppCompatActivity {

    /**
     * Log tag shared by the activity and all of its anonymous listeners.
     */
    private static final String TAG = ProductsActivity.class.getSimpleName();
    private Encryptor encryptor;
    private ProgressDialog progressDialog;
    private InterstitialAd secondInterstitialAd;
    private com.facebook.ads.InterstitialAd FacebookInterstitial;
    private InterstitialAd interstitialAd;
    private AdConfig prefs;
    /**
     * ids, images and amounts are parallel lists: index i of each describes the same product. All
     * three are rebuilt on each successful load.
     */
    public ArrayList<String> ids;
    public ArrayList<String> images;
    public ArrayList<String> amounts;
    ListView listView;

    /**
     * Binds the parallel product lists to listview_products rows. getCount uses ids, so amounts
     * and images must be at least as long.
     */
    public class ProductAdapter extends BaseAdapter {
        ArrayList<String> amounts;
        Context context;
        /**
         * Kept null so that inflate returns the row's root view without attaching it to a parent.
         */
        private ViewGroup parent;
        ArrayList<String> ids;
        ArrayList<String> images;

        ProductAdapter(Context context2, ArrayList<String> ids2, ArrayList<String> amounts2, ArrayList<String> images2) {
            this.parent = null;
            this.ids = ids2;
            this.amounts = amounts2;
            this.images = images2;
            this.context = context2;
        }

        public int getCount() {
            return this.ids.size();
        }

        public Object getItem(int i) {
            // Returns the product id string at the position.
            return this.ids.get(i);
        }

        public long getItemId(int i) {
            // The position is used as the row id, so ids shift if the list is reloaded.
            return (long) i;
        }

        /**
         * Binds the image, id and amount for position i and installs a click handler on every
         * call. A recycled row keeps the banner it got when first inflated.
         */
        public View getView(int i, View paramView, ViewGroup paramViewGroup) {
            if (paramView == null) {
                paramView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.listview_products, this.parent);
                // A banner is added only when a row is inflated, not when it is recycled, so the
                // number of banners grows with the number of row views, not with the number of
                // products.
                ProductsActivity.this.loadBanner((LinearLayout) paramView.findViewById(R.id.banner0), ProductsActivity.this.prefs.getValue("Login2"));
            }
            TextView tvId = (TextView) paramView.findViewById(R.id.id);
            TextView tvAmount = (TextView) paramView.findViewById(R.id.amount);
            // Picasso loads the image URL for this position into the row's ImageView
            // asynchronously.
            Picasso.with(this.context).load(this.images.get(i)).into((ImageView) paramView.findViewById(R.id.image));
            tvId.setText(this.ids.get(i));
            tvAmount.setText(this.amounts.get(i));
            // A new listener replaces the previous one each time the row is rebound, so the click
            // always matches the row's current contents.
            paramView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    // Reads the values back from the tapped row's text views rather than from the
                    // lists, so what is stored is exactly what was shown.
                    TextView tvTranId = (TextView) paramAnonymousView.findViewById(R.id.id);
                    TextView tvTime = (TextView) paramAnonymousView.findViewById(R.id.amount);
                    // BuyProductActivity gets the product only through these two stored values;
                    // they must be written before startActivity.
                    ProductsActivity.this.prefs.setValue("P_Id", tvTranId.getText().toString());
                    ProductsActivity.this.prefs.setValue("Amount", tvTime.getText().toString());
                    ProductsActivity.this.startActivity(new Intent(ProductsActivity.this.getApplicationContext(), BuyProductActivity.class));
                }
            });
            return paramView;
        }
    }

    /**
     * prefs is created before setupInterstitials reads unit ids from it, and listView is found
     * before loadProducts' callback sets its adapter. This screen has no standalone banners; ads
     * appear inside rows only.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_products);
        this.progressDialog = new ProgressDialog(getApplicationContext());
        this.progressDialog.setCancelable(false);
        this.encryptor = new Encryptor();
        this.prefs = new AdConfig(getApplicationContext().getApplicationContext());
        this.listView = (ListView) findViewById(R.id.list);
        setupFacebookInterstitial();
        setupInterstitials();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        loadProducts();
    }

    /**
     * Every menu item finishes the activity. The home item first shows the "I1" interstitial if it
     * has loaded.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    public void setupFacebookInterstitial() {
        this.FacebookInterstitial = new com.facebook.ads.InterstitialAd(this, "FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        // Only onAdLoaded takes action, showing the ad immediately; the other callbacks log.
        this.FacebookInterstitial.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(ProductsActivity.TAG, "Interstitial ad displayed.");
            }

            public void onInterstitialDismissed(Ad ad) {
                Log.e(ProductsActivity.TAG, "Interstitial ad dismissed.");
            }

            public void onError(Ad ad, AdError adError) {
                Log.e(ProductsActivity.TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            public void onAdLoaded(Ad ad) {
                Log.d(ProductsActivity.TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Shown as soon as it loads, without waiting for any user action.
                ProductsActivity.this.FacebookInterstitial.show();
            }

            public void onAdClicked(Ad ad) {
                Log.d(ProductsActivity.TAG, "Interstitial ad clicked!");
            }

            public void onLoggingImpression(Ad ad) {
                Log.d(ProductsActivity.TAG, "Interstitial ad impression logged!");
            }
        });
        // Loading is asynchronous and reports back through the listener set just above.
        this.FacebookInterstitial.loadAd();
    }

    /**
     * Starts loading two interstitials, using the "I1" and "I2" preference keys. The first is
     * shown on the home button, the second when the products response arrives.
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
     * Creates a full-width AdMob banner in the given layout. This is called from ProductAdapter
     * for each newly inflated row.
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
    }

    /**
     * Posts one request for the product list. A dialog that cannot be cancelled stays up until
     * either listener dismisses it.
     */
    private void loadProducts() {
        this.progressDialog.setMessage("Level in ...");
        final ProgressDialog progress = ProgressDialog.show(this, "Loading Products", "Please wait...", false, false);
    StringRequest productsRequest = new StringRequest(
                Request.Method.POST,
                AppConfig.productsUrl,
                new Response.Listener<String>() {
                    public void onResponse(String str) {
                        // Here the dialog is dismissed before the second interstitial is shown,
                        // whatever the response contains.
                        progress.dismiss();
                        if (ProductsActivity.this.secondInterstitialAd.isLoaded()) {
                            ProductsActivity.this.secondInterstitialAd.show();
                        }
                        try {
                            JSONObject jSONObject = new JSONObject(str);
                            // A missing "status" or "message" key throws JSONException, which the
                            // catch reports as a "Json error" toast.
                            String status = jSONObject.getString("status");
                            String message = jSONObject.getString("message");
                            // Success requires the status to equal "succcess" exactly as spelled;
                            // otherwise the server's message is toasted.
                            if (status.equals("succcess")) {
                                JSONArray data = jSONObject.getJSONArray("data");
                                ProductsActivity.this.ids = new ArrayList();
                                ProductsActivity.this.images = new ArrayList();
                                ProductsActivity.this.amounts = new ArrayList();
                                // Each data element must have "id", "image" and "amount", or
                                // getString throws and none of the parsed rows are shown.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsondata = data.getJSONObject(i);
                                    ProductsActivity.this.ids.add(jsondata.getString("id"));
                                    ProductsActivity.this.images.add(jsondata.getString("image"));
                                    ProductsActivity.this.amounts.add(jsondata.getString("amount"));
                                }
                                // Argument order is ids, amounts, images, matching the
                                // constructor's parameters. Example: [{id:"7", amount:"50",
                                // image:"u"}] gives one row showing "7" and "50" with the image
                                // from "u".
                                ProductAdapter adapter = new ProductAdapter(ProductsActivity.this.getApplicationContext().getApplicationContext(), ProductsActivity.this.ids, ProductsActivity.this.amounts, ProductsActivity.this.images);
                                ProductsActivity.this.listView.setAdapter(adapter);
                                // The return prevents the message toast from also showing on
                                // success.
                                return;
                            }
                            Toast.makeText(ProductsActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ProductsActivity.this.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        // Unlike a JSON failure, a network failure closes the dialog and tells the
                        // user to retry.
                        Log.e(ProductsActivity.TAG, "Signup Error: " + volleyError.getMessage());
                        progress.dismiss();
                        Toast.makeText(ProductsActivity.this.getApplicationContext(), "Products not loaded, please try again", Toast.LENGTH_LONG).show();
                    }
                }
            ) {
                // The username from AdConfig is encrypted, hex-encoded and sent as the "Username"
                // form field.
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Username", Encryptor.toHex(ProductsActivity.this.encryptor.encrypt(ProductsActivity.this.prefs.getUsername())));
                    return params;
                }

                // The app name and API password go in the "Login" and "Password" headers.
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Login", AppConfig.appName);
                    params.put("Password", AppConfig.apiPassword);
                    return params;
                }
            };
                String str = "req_Level";
        // Queues the request under the tag "req_Level"; the result is handled asynchronously by
        // the listeners above.
        AppController.getInstance().addToRequestQueue(productsRequest, str);
    }
}
