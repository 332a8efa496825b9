/*
 * Runs the app's main screen after login. On creation it sets up the drawer and bottom navigation,
 * queues three POST requests (config, profile, slider) on the shared request queue, and creates
 * two interstitial ads. The config response writes keyed strings into the AdConfig session, which
 * the ad code later reads. Responses arrive after onCreate returns, so reads made during onCreate
 * see whatever the session held before. The profile response fills the drawer header and may open
 * an update dialog, and the slider response fills the list view. Most navigation handlers show an
 * interstitial if one has loaded, then start the target screen.
 */
package com.evvabex.mpaisapluspro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

/**
 * The activity is also the drawer's item listener, registered in onCreate, so the drawer's clicks
 * arrive in onNavigationItemSelected below.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag used by the error listeners of all three requests.
     */
    private static final String TAG = "HomeActivity";
    /**
     * These three profile fields are filled only from the first element of a successful profile
     * response's data array, and stay null until then.
     */
    private String email;
    private String mobile;
    private String username;
    /**
     * Confirm button of the update dialog, reassigned each time showUpdateDialog builds a new
     * dialog.
     */
    private AppCompatButton updateButton;
    /**
     * Key-value store shared by every handler here: loadConfig writes into it, the ad loaders read
     * unit ids from it, the share item reads username and mobile, and logout calls into it.
     */
    private AdConfig session;
    /**
     * Assigned in onCreate before loadProfile is queued, so the profile response always finds it
     * set when it writes the header.
     */
    NavigationView navigationView;
    ListView listView;
    /**
     * Parallel lists where index i of each list describes the same slider entry; all three are
     * replaced together on each successful slider response.
     */
    public ArrayList<String> ids,imageUrls, links;
    /**
     * Built from the same three lists as the list adapter on each successful slider response.
     */
    private SliderAdapter sliderAdapter;
    /**
     * Encrypts the stored mobile number before it is hex-encoded into the profile request body.
     */
    private Encryptor encryptor;
    /**
     * interstitialAd serves the bottom bar and the first group of drawer items, interstitialAd1
     * the later drawer items; both are null until loadInterstitialAds runs at the end of onCreate.
     */
    private InterstitialAd interstitialAd,interstitialAd1;

    /**
     * Bottom bar handler: returning true marks the tapped item as selected, while false leaves the
     * selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener(){

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()){
                case R.id.navigation_home:
                    // The ad is shown only once it has loaded; before that the tap navigates with
                    // no ad, and when it has loaded, show and startActivity run back to back.
                    if(interstitialAd.isLoaded())
                        interstitialAd.show();
                    // Home is already on top, so the single-top flag reuses it instead of
                    // stacking another instance.
                    Intent i=new Intent(getApplicationContext(),HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    return true;

                case R.id.navigation_daily_update:
                    if(interstitialAd.isLoaded())
                        interstitialAd.show();
                    Intent k =new Intent(getApplicationContext(),NewsActivity.class);
                    startActivity(k);
                    return true;

                case R.id.navigation_products:
                    if(interstitialAd.isLoaded())
                        interstitialAd.show();
                    Intent j=new Intent(getApplicationContext(),ProductsActivity.class);
                    startActivity(j);
                    return true;
            }
            // Reached only for item ids outside the three cases above.
            return false;
        }
    };


    /**
     * Order matters here: navigationView is assigned before loadProfile is queued, and the ad
     * fields are created before any tap can reach a handler that dereferences them, because
     * handlers run only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        listView =(ListView) findViewById(R.id.list);
        setSupportActionBar(toolbar);

        // Created before loadConfig, whose response writes into it, and before loadInterstitialAds
        // reads keys I1 and I2 from it.
        session=new AdConfig(getApplicationContext());

        encryptor=new Encryptor();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only queues the request; the response is delivered later on the main thread, so nothing
        // else in onCreate sees the freshly fetched values.
        loadConfig();
        // fetch the user profile from the server
        loadProfile();


        android.support.v4.widget.DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button, and syncState makes its
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        // The list gets an adapter only once the slider response succeeds; until then it shows no
        // rows.
        loadSlider();
        // Uses the I1 and I2 values the session holds at this moment, which predate this run's
        // config response.
        loadInterstitialAds();
    }

    /**
     * Replaces both interstitial fields with new instances and starts loading them. isLoaded stays
     * false until a load finishes, so taps made earlier skip the ad.
     */
    public void loadInterstitialAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(session.getValue("I1"));
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest1);

        interstitialAd1 = new InterstitialAd(this);
        interstitialAd1.setAdUnitId(session.getValue("I2"));
        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        interstitialAd1.loadAd(adRequest2);
    }

    /**
     * The first back press closes an open drawer; only when the drawer is closed does back reach
     * the default behaviour.
     */
    @Override
    public void onBackPressed() {
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_wallet) {
            if(interstitialAd.isLoaded())
                interstitialAd.show();
            Intent i1=new Intent(getApplicationContext(),LevelActivity.class);
            startActivity(i1);

        } else if (id == R.id.nav_advertise) {
            if(interstitialAd.isLoaded())
                interstitialAd.show();
            Intent i1=new Intent(getApplicationContext(),AdsActivity.class);
            startActivity(i1);
        } else if (id == R.id.nav_games) {
            if(interstitialAd.isLoaded())
                interstitialAd.show();
            Intent i1=new Intent(getApplicationContext(),GamesActivity.class);
            startActivity(i1);

        } else if (id == R.id.nav_work1) {
            // Starts the installed app for this package if the package manager returns a launch
            // intent for it; otherwise a null result sends the user to the market details page for
            // the same id.
            if(interstitialAd.isLoaded())
                interstitialAd.show();
            String temp = "app.com.mpaisaplusprowork1";
            PackageManager manager = getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(temp);
            if (i == null) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+temp));
                // NO_HISTORY keeps the market page off the back stack once the user leaves it, and
                // the NEW_TASK, MULTIPLE_TASK and NEW_DOCUMENT flags open it as a separate task.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(i);
            }else{
                // The launcher category is added to the intent returned by the package manager
                // before it is started.
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(i);
            }

        } else if (id == R.id.nav_work2) {
            // Same launch-or-market pattern as the item above, for a different package id.
            if(interstitialAd.isLoaded())
                interstitialAd.show();
            String temp = "app.com.mpaisaplusbusinesswork2";
            PackageManager manager = getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(temp);
            if (i == null) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+temp));
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(i);
            }else{
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(i);
            }


        } else if (id == R.id.nav_work3) {
            // Same launch-or-market pattern again, for a third package id.
            if(interstitialAd.isLoaded())
                interstitialAd.show();
            String temp = "app.com.mpaisaplusbusinesswork3";
            PackageManager manager = getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(temp);
            if (i == null) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+temp));
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(i);
            }else{
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(i);
            }

        } else if (id == R.id.nav_notification) {
            if(interstitialAd.isLoaded())
                interstitialAd.show();
            Intent i=new Intent(getApplicationContext(),NotificationActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_mynetwork) {
            // This item and those after it use the second interstitial instead of the first.
            if(interstitialAd1.isLoaded())
                interstitialAd1.show();
            // ACTION_VIEW with a web address lets the system choose a browser to open the page.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/frontend/web/index.php?r=user/downline"));
            startActivity(browserIntent);
        } else if (id == R.id.nav_share) {
            // The shared text embeds the stored username and mobile as the referral id. It is sent as
            // plain text to whatever app the user picks.
            Intent sendIntent = new Intent();
            // No chooser is wrapped around the intent, so the system resolves ACTION_SEND for
            // text/plain on its own.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\ud83c\udfa4\ud83c\udfa4\ud83c\udfa4\ud83c\udfa4\ud83c\udfa4\ud83c\udfa4\ud83c\udfa4\ud83c\udfa4\n \ud83d\udcb5\ud83d\udcb5 \u0918\u0930 \u092c\u0948\u0920\u0947 \u092a\u0948\u0938\u093e \u0915\u092e\u093e\u0928\u0947 \u0915\u093e \u0938\u0941\u0928\u0939\u0930\u093e \u0905\u0935\u0938\u0930 no \u0930\u093f\u0938\u094d\u0915 \u0915\u094b\u0908 \u0916\u0930\u0940\u0926\u093e\u0930\u0940 \u0928\u0939\u0940 100% \u0907\u0928\u0915\u092e \u0917\u093e\u0930\u0928\u094d\u091f\u0940 1 \u0938\u093e\u0932 \u092e\u0947\u0902\n500000 \u092f\u0942\u091c\u0930 \u0915\u0940 \u092a\u0938\u0902\u0926\nMLM \u091b\u094b\u095c\u0915\u0930 \u0938\u092c \u0907\u0938\u0947 \u091c\u0949\u0907\u0928 \u0915\u0930\u0947 6 \u092e\u0939\u0940\u0928\u0947 \u092e\u0947\u0902 \u0916\u0941\u0926 \u0915\u0940 \u0915\u093e\u0930\ud83d\ude98 \u0914\u0930 \u0918\u0930 \ud83c\udfe0 \u0938\u092d\u0940 \u092a\u094d\u0932\u093e\u0928 \u0915\u093e \u092c\u093e\u092a\n\u0907\u0938\u0947 \u0928\u0939\u0940 \u0915\u093f\u092f\u093e \u0924\u094b \u092a\u091b\u0924\u093e\u0928\u093e \u092a\u095c\u0947\u0917\u093e\nEXAMPLEPAY \nBUSINESS PLAN\nTOP ID  \u0915\u0947 \u0932\u093f\u090f \u0906\u091c \u0939\u0940 \u0915\u0949\u0928\u094d\u091f\u0947\u0915\u094d\u091f \u0915\u0930\u0947 "
                    + session.getUsername() + " ( Refer Id - " + session.getMobile()
                    + " ), 1 \u0938\u093e\u0932 \u092e\u0947\u0902 4 \u0915\u0930\u094b\u095c \u0938\u0947 \u091c\u094d\u092f\u093e\u0926\u093e \u0915\u092e\u093e\u090f \u0906\u0938\u093e\u0928 \u0907\u0928\u0915\u092e \u0905\u092c \u0924\u0915 \u0915\u093e \u0938\u092c\u0938\u0947 \u092c\u095c\u093e \u092a\u094d\u0932\u093e\u0928 \u0932\u0949\u0928\u094d\u091a\u093f\u0902\u0917 5 \u0938\u093f\u0924\u092e\u094d\u092c\u0930 \u0938\u093f\u0930\u094d\u092b \u092c\u093e\u0924\u0947 \u0928\u0939\u0940 \u092e\u093f\u0928\u093f\u092e\u092e \u0907\u0928\u0915\u092e\n24000 \u0938\u0947 \u0932\u0947\u0915\u0930 4 \u0915\u0930\u094b\u095c \u0924\u0915\n\u092e\u0947\u091f\u094d\u0930\u093f\u0915\u094d\u0938 \u092a\u094d\u0932\u093e\u0928 \u0906\u092a\u0915\u0947 \u0932\u093f\u090f \u0915\u0902\u092a\u0928\u0940 \u0938\u092a\u094b\u0930\u094d\u091f \u0906\u092a\u0915\u0947 \u0938\u093e\u0925 \u092a\u0939\u0932\u0947 10000 \u092f\u0942\u091c\u0930 \u0915\u0947 \u0932\u093f\u090f 32,LED TV \u0906\u0938\u093e\u0928 \u0915\u093e\u092e \u092a\u0930 \u0921\u0947 10 \u092e\u093f\u0902\u091f \u0935\u0930\u094d\u0915  \u0907\u0928\u0915\u092e \u0905\u0928\u0932\u093f\u092e\u093f\u091f\u0947\u0921\n\n \u092f\u0942\u091c\u0930 \u092a\u094d\u0932\u093e\u0928\ud83d\udc68\u200d\ud83d\udcbb\ud83d\udc68\u200d\ud83d\udcbb\ud83d\udc68\u200d\ud83d\udcbb\n24000 \u092b\u093f\u0915\u094d\u0938 \u0907\u0928\u0915\u092e 24 \u092e\u0902\u0925\n\u0932\u0947\u0935\u0932 1 \u0907\u0928\u0915\u092e \n\ud83d\udd74              \ud83d\udd74              \ud83d\udd743 \u092f\u0942\u091c\u0930\n500\u20b9            500\u20b9            500\u20b9\n1)03\u00d7500=1500+LED TV32, \u0917\u093f\u095e\u094d\u091f\n\n\u0932\u0947\u0935\u0932 2 \n\ud83d\udd74\ud83d\udd74\ud83d\udd74\ud83d\udd74\ud83d\udd74\ud83d\udd74\ud83d\udd74\ud83d\udd74\ud83d\udd74 9 \u092f\u0942\u091c\u0930\n2)09\u00d7500=4500\u20b9\n\n\u0932\u0947\u0935\u0932 3 \ud83d\udd74.    \ud83d\udd74.   \ud83d\udd7427 \u092f\u0942\u091c\u0930\n3)27\u00d7500=13500\n\n\u0932\u0947\u0935\u09324\n\ud83d\udd74\ud83d\udd74\ud83d\udd7481\u092f\u0942\u091c\u0930\n4)81\u00d7500=40500\n\n\u0932\u0947\u0935\u09325\ud83d\udd74\ud83d\udd74\ud83d\udd74243\u092f\u0942\u091c\u0930\n5)243\u00d7500=121500\n\n\u0932\u0947\u0935\u09326\ud83d\udd74\ud83d\udd74\ud83d\udd74729\u092f\u0942\u091c\u0930\n6)729\u00d7500=364500\n\n\u0932\u0947\u0935\u09327\ud83d\udd74\ud83d\udd74\ud83d\udd742187\u092f\u0942\u091c\u0930\n7)2187\u00d7500=1093500\n\n\u0932\u0947\u0935\u09328\ud83d\udd74\ud83d\udd74\ud83d\udd746561\u092f\u0942\u091c\u0930\n8)6561\u00d7500=3280500\n\n\u0932\u0947\u0935\u09329\ud83d\udd74\ud83d\udd74\ud83d\udd7419683\u092f\u0942\u091c\u0930\n9)19683\u00d7500=9841500\n\n\u0932\u0947\u0935\u093210\ud83d\udd74\ud83d\udd74\ud83d\udd7459049\u092f\u0942\u091c\u0930\n10)59049\u00d7500=29524500\n\n\u091f\u094b\u091f\u0932 \u0907\u0928\u0915\u092e\ud83d\udcb5\ud83d\udcb5 44286000\n\n\u0930\u0949\u092f\u0932\u094d\u091f\u0940 \u0917\u093f\u092b\u094d\u091f \n1ST \u0932\u0947\u0935\u0932  32,LED\ud83d\udda5 TV ,YA,MI MOBILE\ud83d\udcf2\n4 LEVEL  Laptop \ud83d\udcbbya 42,LED TV\ud83d\udcfa\n6 LEVEL HONDA BIKE\ud83c\udfcd\n8LEVEL CAR,ALTO,BEAT,\ud83d\ude97 EION ANY ONE\n10 LEVEL VITARA\ud83d\ude98\ud83d\ude98\ud83d\ude98 BRIZAA \n\n10 \u0932\u0947\u0935\u0932 \u0915\u0902\u092a\u094d\u0932\u0940\u091f 24 \u092e\u0902\u0925 20000 \u092b\u093f\u0915\u094d\u0938 \u095e\u0949\u0930 \u0921\u093e\u092f\u0930\u0947\u0915\u094d\u091f\u0930 \u0938\u0947\u0932\u0930\u0940 \u0911\u092b\u094d\u091f\u0930 2 \u0908\u092f\u0930 \u0930\u093f\u091f\u093e\u092f\u0930\u092e\u0947\u0902\u091f 5 \u0932\u093e\u0916 \u095e\u0949\u0930 \u092c\u0948\u0902\u0915 \u0905\u092e\u093e\u0909\u0902\u091f \n\u091f\u0949\u092a ID \u0915\u0947 \u0932\u093f\u090f \u0906\u091c \u0939\u0940 \u0938\u0902\u092a\u0930\u094d\u0915 \u0915\u0930\u0947 +910000000000\n\u092e\u094c\u0915\u093e \u091a\u0941\u0915\u0947 \u0928\u0939\u0940 \u0906\u091c \u0939\u0940 \u0905\u092a\u0928\u0940 \u091f\u0949\u092a ID \u0932\u0917\u093e\u090f \n\u0935\u0930\u094d\u0915 \u0921\u0947\u0932\u0940 15 \u092e\u093f\u0902\u091f \u0905\u0932\u0917 \u0905\u0932\u0917\n\u0938\u094d\u092a\u0949\u0928\u094d\u0938\u0930 \u0935\u0947\u092c\u0938\u093e\u0907\u091f \u092a\u0930 \u0935\u093f\u091c\u093f\u091f \u0915\u0930\u0928\u093e \u0921\u0947\u0932\u0940 \u0935\u093f\u091c\u093f\u091f 24 \u0935\u0947\u092c\u0938\u093e\u0907\u091f\n\u0938\u0947\u0932\u094d\u092b 36 \u092a\u0930 \u0921\u0947 \u0907\u0928\u0915\u092e 27 \u0921\u0947 \u0935\u0930\u094d\u0915 \u0915\u093e\u092e \u092b\u093f\u0915\u094d\u0938 \u0907\u0928\u0915\u092e 1000 \u092a\u0930 \u092e\u0902\u0925 \n\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\nDownline \u0935\u0930\u094d\u0915 \u095e\u0949\u0930 \u0907\u0928\u0915\u092e \u092a\u0930 \u092e\u0902\u0925\n1st level + (3\u092f\u0942)               150\ud83d\udcb5\n2nd level+(9\u092f\u0942)                450\ud83d\udcb5\n3rd level +(27\u092f\u0942)            1350\ud83d\udcb5\n4th level +(81\u092f\u0941)             2430\ud83d\udcb5\n5th level +(243\u092f\u0941)           7290\ud83d\udcb5\n6ix level +(729\u092f\u0941)          14580\ud83d\udcb5\n7vnlevel +(2187\u092f\u0941)        21870\ud83d\udcb5\n8th level +(6561\u092f\u0941)        65610\ud83d\udcb5\n9th level +(19683\u092f\u0941)      98415\ud83d\udcb5\n10th level+(59049\u092f\u0941)  295245\ud83d\udcb5\n\n\u092a\u0930 \u092e\u0902\u0925 \u0935\u0930\u094d\u0915 \u0907\u0928\u0915\u092e \u095e\u0949\u0930 2 \u0938\u093e\u0932\n\u0932\u0949\u0928\u094d\u091a\u093f\u0902\u0917 \u0921\u0947\u091f 5 \u0938\u093f\u0924\u092e\u094d\u092c\u0930 2018\n\u0905\u0915\u093e\u0909\u0902\u091f \u092c\u0928\u093e\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u0932\u093f\u0902\u0915 \u092a\u0930 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\n\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\nhttp://portal.example/frontend/web/index.php?r=site%2Fsignup");
            // If the session's getUsername or getMobile returns null, Java concatenation inserts
            // the literal text null into the message.
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (id == R.id.nav_send) {
            if(interstitialAd1.isLoaded())
                interstitialAd1.show();
            Intent i=new Intent(getApplicationContext(),SendQueryActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_products) {
            if(interstitialAd1.isLoaded())
                interstitialAd1.show();
            Intent i=new Intent(getApplicationContext(),ProductsActivity.class);
            startActivity(i);

        } else if(id == R.id.nav_daily_update){
            if(interstitialAd1.isLoaded())
                interstitialAd1.show();
            Intent i=new Intent(getApplicationContext(),NewsActivity.class);
            startActivity(i);
        }
        else if (id == R.id.nav_logout) {
            if(interstitialAd1.isLoaded())
                interstitialAd1.show();
            // Logout runs on the session first; finish only marks this activity for closing, so
            // the startActivity call after it still opens the login screen.
            session.logout();
            finish();
            Intent i=new Intent(getApplicationContext(),LoginActivity.class);
            startActivity(i);
        }

        // Closed for every item, including those that started another activity or app.
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }



    // Send a slider images request

    private void loadSlider() {

        // Tag passed with the request to AppController's request queue.
        String tag_string_req = "req_Level";

        // The first argument 1 is the method code passed to the request class. Header and body
        // parameters are supplied by the overrides getHeaders() and getParams() below.
        StringRequest strReq = new StringRequest(1,
                AppConfig.URL_SLIDER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // Parsing throws JSONException if the body is not a JSON object or if status
                    // or message is missing, so a body without message ends in the catch even when
                    // its status is a success.
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    // Check the status node in json
                    if (status.equals("succcess")) {

                        // The lists are recreated rather than cleared, so a repeated response
                        // never appends duplicates. Every entry must carry id, image_url and link,
                        // and one missing key throws before any adapter is set.
                        JSONArray array = jObj.getJSONArray("data");
                        ids=new ArrayList<>();
                        imageUrls=new ArrayList<>();
                        links=new ArrayList<>();
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.getJSONObject(i);
                            ids.add(object.getString("id"));
                            imageUrls.add(object.getString("image_url"));
                            links.add(object.getString("link"));
                        }

                        sliderAdapter = new SliderAdapter(getApplicationContext().getApplicationContext (), ids, links, imageUrls);

                        new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.VERTICAL, false);

                        ListAdapter listAdapter=new ListAdapter(getApplicationContext().getApplicationContext(), ids, links, imageUrls);
                        // Setting a new adapter replaces the rows from any earlier response.
                        listView.setAdapter(listAdapter);
                    } else {
                        // Show the server's error message
                        String errorMsg = message;
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parse error text is toasted so a malformed body is visible on screen.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged; the list keeps whatever it showed
                // before.
                Log.e(TAG, "Signup Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Login", com.evvabex.mpaisapluspro.AppConfig.appName);
                headers.put("Password", com.evvabex.mpaisapluspro.AppConfig.apiPassword);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Location","slider");
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * ListView adapter over the three parallel lists; the row count follows ids, and links and
     * imageUrls are filled in the same loop, so they have the same length.
     */
    public class ListAdapter extends BaseAdapter {
        /**
         * Inflating with a null parent means the root layout parameters from the row XML are not
         * applied; the typed final field lets that null be passed.
         */
        final ViewGroup nullParent = null;
        ArrayList<String> ids,imageUrls, links;
        Context context;

        ListAdapter(Context context, ArrayList<String> ids, ArrayList<String> links, ArrayList<String> imageUrls) {
            this.ids=ids;
            this.links = links;
            this.imageUrls = imageUrls;
            this.context=context;
        }
        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the id string at that position.
            return ids.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows skip inflation but still rebind every field; the banner is added to
            // banner0 only when the row is inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_slider, nullParent);
                // Each newly inflated row gets its own AdView, built with the unit id stored under
                // the session key Login1 when that row is first created.
                loadBannerAd((LinearLayout)convertView.findViewById(R.id.banner0),session.getValue("Login1"));
            }

            TextView id=(TextView)convertView.findViewById(R.id.id);
            TextView amount=(TextView)convertView.findViewById(R.id.amount);
            ImageView image=(ImageView)convertView.findViewById(R.id.image);

            // Picasso loads asynchronously, and a new load into the same recycled ImageView
            // replaces the earlier request for that view.
            Picasso.with (context).load(imageUrls.get (position)).into(image);

            id.setText(ids.get(position));
            // The link is stored as the text of the amount view, and the click handler reads it
            // back from there.
            amount.setText(links.get(position));

            // The listener is replaced on every bind and reads the link from the clicked row's own
            // views rather than from a captured position, so it always matches what the row shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView id=(TextView)v.findViewById(R.id.id);
                    TextView amount=(TextView)v.findViewById(R.id.amount);

                    // the amount view holds the item's link
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(amount.getText().toString()));
                    // The intent is started from the activity, not from the adapter's stored
                    // context.
                    startActivity(browserIntent);
                }
            });

            return convertView;
        }

    }
    /**
     * RecyclerView adapter over the same three lists; onCreateViewHolder and onBindViewHolder
     * delegate to the public createHolder and bindHolder methods.
     */
    public class SliderAdapter extends RecyclerView.Adapter {
        ArrayList<String> ids, imageUrls, links;
        Context context;
        public SliderAdapter(Context context, ArrayList<String> ids, ArrayList<String> links, ArrayList<String> imageUrls) {
            this.ids = ids;
            this.links = links;
            this.imageUrls = imageUrls;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return ids.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because createHolder, the only holder factory here, returns
            // SliderHolder instances.
            SliderHolder holder1 = (SliderHolder) holder;
            bindHolder(holder1, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public SliderHolder createHolder(ViewGroup parent, int viewType) {
            // The parent is passed so layout parameters resolve against it, but attachToRoot is
            // false because the RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_slider, parent, false);
            SliderHolder holder = new SliderHolder(view);
            return holder;
        }

        public void bindHolder(final SliderHolder holder, int position) {
            // Both text views receive the id, so the toast on an image tap shows the id as well.
            holder.titleView.setText(ids.get(position));
            holder.amountView.setText(ids.get(position));
            Picasso.with(context).load(imageUrls.get(position)).into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(HomeActivity.this,holder.amountView.getText().toString(),Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Caches the row's views; each construction also builds and loads a new ad request into
         * the banner0 view found in the activity.
         */
        public class SliderHolder extends RecyclerView.ViewHolder {
            public TextView titleView,amountView;
            public ImageView  imageView;
            public AdView bannerAdView;
            public AdRequest bannerRequest;
            public SliderHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.id);
                amountView = (TextView) itemView.findViewById(R.id.amount);
                imageView = (ImageView) itemView.findViewById(R.id.image);

                // the banner is looked up in the activity layout, not in the item view
                bannerAdView =(AdView)HomeActivity.this.findViewById(R.id.banner0);
                bannerRequest = new AdRequest.Builder()
                        .build();
                bannerAdView.loadAd(bannerRequest);
            }
        }
    }

    /**
     * Creates a new AdView for each call, sets the given unit id on it, adds it full width to the
     * container, then sets its size and loads it. Size and unit id are both in place before loadAd
     * runs.
     */
    private void loadBannerAd(LinearLayout linearLayout,String id) {
        final AdView bannerAdView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bannerAdView.setAdUnitId(id);
        AdRequest bannerRequest = new AdRequest.Builder()
                .build();
        linearLayout.addView(bannerAdView, params);
        // The size is set after the view joins the layout but before loadAd, which needs a size to
        // be set.
        bannerAdView.setAdSize(AdSize.a);
        bannerAdView.loadAd(bannerRequest);
    }

    // Send a Profile Request

    private void loadProfile(){

        // Tag passed with the request to AppController's request queue.
        String tag_string_req = "Profile";

        StringRequest strReq = new StringRequest(1,
                AppConfig.URL_PROFILE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");
                    // VERSION_NAME is read before the status check, so a missing key throws into
                    // the catch, and the version comparison below runs whatever the status says.
                    String version = jObj.getString("VERSION_NAME");

                    // Any value other than this exact literal shows the dialog, so "1.2.2" and
                    // "1.2.0" both trigger it.
                    if (!"1.2.1".equals(version)){
                        showUpdateDialog();
                    }

                    // Check the status node in json
                    if (status.equals("succcess")) {

                        // Only the first element of data is used; an empty array throws
                        // JSONException, which the catch turns into a toast.
                        JSONObject finalObject=jObj.getJSONArray("data").getJSONObject(0);
                        email=finalObject.getString("email");
                        mobile=finalObject.getString("Mobile");
                        username=finalObject.getString("username");


                        // The three header text views are looked up inside the first header view
                        // of the drawer.
                        View navHeader = navigationView.getHeaderView(0);
                        TextView Mobile=(TextView)navHeader.findViewById(R.id.Mobile);
                        TextView Email=(TextView)navHeader.findViewById(R.id.Email);
                        TextView Username=(TextView)navHeader.findViewById(R.id.Username);

                        Mobile.setText(mobile);
                        Email.setText(email);
                        Username.setText(username);

                    } else {
                        // Show the server's error message
                        String errorMsg = message;
                        // The activity is used as the toast context for the server's message.
                        Toast.makeText(HomeActivity.this,
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the drawer header keeps its layout defaults.
                Log.e(TAG, "Signup Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Login", com.evvabex.mpaisapluspro.AppConfig.appName);
                headers.put("Password", com.evvabex.mpaisapluspro.AppConfig.apiPassword);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The stored mobile number is encrypted, then hex-encoded so the bytes travel as
                // form text. Volley calls getParams when it builds the body, so the session value
                // is read at send time.
                params.put("Mobile",Encryptor.toHex(encryptor.encrypt(session.getMobile())));
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Each call inflates, builds and shows a new dialog; the button dismisses it before opening
     * the store page through an ACTION_VIEW intent.
     */
    private void showUpdateDialog() {
        // Inflated with no parent because the dialog supplies the container through setView.
        View mView = LayoutInflater.from(this).inflate(R.layout.new_version, null);
        updateButton = mView.findViewById(R.id.buttonConfirm);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setView(mView);

        // Kept final so the click listener below can dismiss this exact dialog.
        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evvabex.mpaisapluspro"));
                startActivity(browserIntent);
            }
        });
    }

    // Send a Load Config Request

    private void loadConfig() {

        // Uses the same tag string as loadProfile, so both requests carry the same tag in the
        // queue.
        String tag_string_req = "Profile";

        StringRequest strReq = new StringRequest(1,
                AppConfig.URL_CONFIG, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    // The values are stored whatever the status field says. Every key is required:
                    // the first missing one throws and stops the chain, leaving earlier keys
                    // written and later keys with their previous values.
                    session.setValue("Login1",jObj.getString("Login1"));
                    session.setValue("Login2",jObj.getString("Login2"));
                    session.setValue("Login3",jObj.getString("Login3"));
                    session.setValue("Reg1",jObj.getString("Reg1"));
                    session.setValue("Reg2",jObj.getString("Reg2"));
                    session.setValue("Reg3",jObj.getString("Reg3"));
                    session.setValue("Game1_1",jObj.getString("Game1_1"));
                    session.setValue("Game1_2",jObj.getString("Game1_2"));
                    session.setValue("Game1_3",jObj.getString("Game1_3"));
                    session.setValue("Game1_4",jObj.getString("Game1_4"));
                    session.setValue("Game1_5",jObj.getString("Game1_5"));
                    session.setValue("Game1_6",jObj.getString("Game1_6"));
                    session.setValue("Game1_7",jObj.getString("Game1_7"));
                    session.setValue("Game1_8",jObj.getString("Game1_8"));
                    session.setValue("Game1_9",jObj.getString("Game1_9"));
                    session.setValue("Game1_10",jObj.getString("Game1_10"));
                    session.setValue("Game1_11",jObj.getString("Game1_11"));
                    session.setValue("Game1_12",jObj.getString("Game1_12"));
                    session.setValue("Game1_13",jObj.getString("Game1_13"));
                    session.setValue("Game1_14",jObj.getString("Game1_14"));
                    session.setValue("Game1_15",jObj.getString("Game1_15"));
                    session.setValue("Game1_16",jObj.getString("Game1_16"));
                    session.setValue("Game1_17",jObj.getString("Game1_17"));
                    session.setValue("Game1_18",jObj.getString("Game1_18"));
                    session.setValue("Game1_19",jObj.getString("Game1_19"));
                    session.setValue("Game1_20",jObj.getString("Game1_20"));
                    // I1 and I2 are read by loadInterstitialAds, but this activity's ads were
                    // already created in onCreate, so the new ids take effect only on a later
                    // call.
                    session.setValue("I1",jObj.getString("I1"));
                    session.setValue("I2",jObj.getString("I2"));
                    session.setValue("I3",jObj.getString("I3"));
                    session.setValue("I4",jObj.getString("I4"));
                    session.setValue("I5",jObj.getString("I5"));
                    session.setValue("I6",jObj.getString("I6"));
                    session.setValue("I7",jObj.getString("I7"));
                    session.setValue("I8",jObj.getString("I8"));
                    session.setValue("I9",jObj.getString("I9"));
                    session.setValue("I10",jObj.getString("I10"));


                } catch (JSONException e) {
                    // Parse failures are printed only; no toast is shown, and the session keeps
                    // any keys written before the failure.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures leave every session key unchanged.
                Log.e(TAG, "Signup Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Login", com.evvabex.mpaisapluspro.AppConfig.appName);
                headers.put("Password", com.evvabex.mpaisapluspro.AppConfig.apiPassword);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The config request sends an empty form body; only the headers identify the
                // caller.
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
