/*
 * Runs a sign-up screen. onCreate sets up the state and city pickers, a Register button that
 * checks the form, and several ad slots. A form that passes every check goes to
 * submitRegistration, which posts the fields to AppConfig.registrationUrl. State names are read
 * from the tblstatemaster.json asset. Choosing a state looks up its StateId in stateIdMap, and the
 * city dropdown is then filled from tblcitymaster.json with only the cities that carry that id. A
 * random member id is encrypted into the Username field, and on a success status the plain id and
 * the mobile are stored through AdConfig before HomeActivity opens.
 */
package com.evvabex.mpaisapluspro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private AdConfig sessionManager;
    private LocalStore dbHelper;
    private EditText mobileField;
    private EditText emailField;
    private EditText nameField;
    private EditText passwordField;
    private EditText refCodeField;
    private RadioGroup genderGroup;
    private RadioButton selectedGender;
    private Encryptor encryptor;

    private InterstitialAd interstitialAd;
    private InterstitialAd secondInterstitialAd;

    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private com.facebook.ads.AdView fbBannerAd;

    /**
     * The state picker drives the city picker: cityField gets an adapter only after a state is
     * chosen from stateField's list.
     */
    AutoCompleteTextView stateField , cityField;
    ArrayList<String> stateNames = new ArrayList<>();
    /**
     * Backing list for the city adapter; loadCities clears and refills it on each state pick, so
     * it only ever holds the cities of one state.
     */
    ArrayList<String> cityNames = new ArrayList<>();

    /**
     * Maps each state's display name to its StateId and is filled by loadStates; if two records
     * shared a name, the later id would replace the earlier one.
     */
    final HashMap<String, String> stateIdMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        sessionManager = new AdConfig(getApplicationContext());
        dbHelper = new LocalStore(getApplicationContext());
        encryptor = new Encryptor();

        // Opens LoginActivity and finishes this screen, so pressing back from the login screen
        // does not return to the half-filled form.
        TextView loginLink = findViewById(R.id.Login);
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this , LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });




        stateField = (AutoCompleteTextView) findViewById(R.id.State);
        cityField = (AutoCompleteTextView) findViewById(R.id.City);
        // Must run after stateField is found, because loadStates sets both the adapter and the
        // item listener on it.
        loadStates();
        Button addressBtn = findViewById(R.id.Register);

        mobileField = findViewById(R.id.Mobile);
        emailField = findViewById(R.id.Email);
        nameField = findViewById(R.id.Name);

        refCodeField = findViewById(R.id.Refcode);
        genderGroup = findViewById(R.id.Gender);

        passwordField = findViewById(R.id.Password);

        addressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get selected radio button from radioGroup
                int selectedId = genderGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                selectedGender = findViewById(selectedId);
                // The checks run in order and stop at the first failure, so each tap marks only
                // one field; e.g. a 4-letter name flags Name even when the mobile is also wrong.
                // interstitialAd is assigned by loadAdMobInterstitials at the end of onCreate, and
                // a click can only arrive after that.
                if(nameField.getText().toString().length() < 5){
                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                    nameField.setError("Enter Name!");
                }
                else if(mobileField.getText().toString().length() != 10) {
                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                    mobileField.setError("Enter 10 Digit Mobile!");
                }
                else if(emailField.getText().toString().length() < 0 || !emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")){
                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                    emailField.setError("Enter Valid Email!");
                }
                else if(stateField.getText().toString().length() < 1){
                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                    stateField.setError("Enter State!");
                }
                else if(cityField.getText().toString().length() <1){
                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                    cityField.setError("Enter City!");
                }
                else if(passwordField.getText().toString().length() <6){
                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                    passwordField.setError("Enter Minimum 6 Digit Password!");
                }
                else{
                    // The gender sent is the label text of the checked radio button. The mobile
                    // and the member id are encrypted inside submitRegistration, not here.
                    submitRegistration( mobileField.getText().toString() , emailField.getText().toString() , nameField.getText().toString() , passwordField.getText().toString() , selectedGender.getText().toString() , stateField.getText().toString() , cityField.getText().toString() , refCodeField.getText().toString());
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
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected menu item closes the screen; only the home item is also gated by the
        // interstitial check before finish.
        int id = item.getItemId();

        if (id == android.R.id.home && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * The banner is added to the fbanner0 container before its request is made, so
     * activity_register must contain that container.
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
     * Every listener callback only logs, except onAdLoaded, which calls back into fbInterstitialAd itself.
     * The listener is attached before loadAd() is called on the ad.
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
     * Builds a new full-width, wrap-height banner on each call; the unit id is set first, the view
     * is added, the size is set, and loadAd runs last.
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
     * Pairs containers banner0, banner1 and banner2 with the AdConfig values under Login1, Login2
     * and Login3 in that order; all three containers must exist in the layout.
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
     * Both interstitials get their unit ids from AdConfig keys I1 and I2, and both requests start
     * at once during onCreate.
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

    public void loadStates() {
        ArrayList<String> stateNames = new ArrayList<>();
        // If the asset cannot be read or parsed, the loop stops and the dropdown shows whatever
        // names were added before the failure, possibly none.
        try {
            JSONObject obj = new JSONObject(readStateJson());
            JSONArray m_jArry = obj.getJSONArray("arrays");

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                stateNames.add(jo_inside.getString("StateName"));
                // The name is stored as the key because the dropdown later hands back the name,
                // not the id.
                stateIdMap.put(jo_inside.getString("StateName"), jo_inside.getString("StateId"));
            }

        } catch (Exception e) {}

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stateNames);
        stateField.setAdapter(adapter);

        stateField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked adapter item is the state name, so it keys straight into stateIdMap;
                // a null result means the name has no id and no cities are loaded.
                String stateId = stateIdMap.get(parent.getAdapter().getItem(position));
                if(stateId != null){
                    // The city listener is rebound on every state pick, replacing the previous
                    // one.
                    bindCityClickListener();
                    loadCities(stateId);
                }
            }
        });
    }

    /**
     * Scans every city record on each call and keeps those whose StateId string equals the given
     * id exactly; e.g. with stateId "5", a record with "5" is kept and one with "15" is not. The
     * city asset keeps its list under "array", while the state asset uses "arrays".
     */
    void loadCities(String stateId){
        try {
            JSONObject obj = new JSONObject(readCityJson());
            JSONArray m_jArry = obj.getJSONArray("array");

            // Drop the cities of a previously selected state
            cityNames.clear();
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                if(stateId.equals(jo_inside.getString("StateId"))){
                    cityNames.add(jo_inside.getString("CityName"));
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cityNames);
            // A fresh adapter replaces the old one each time, so the dropdown shows only the new
            // state's cities.
            cityField.setAdapter(adapter);

        } catch (JSONException err){
            err.printStackTrace();
        }
    }

    /**
     * The listener only logs the chosen city; what gets submitted is whatever text cityField holds
     * when Register is pressed.
     */
    void bindCityClickListener(){
        cityField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("MyApp", (String) parent.getAdapter().getItem(position));
            }
        });
    }

    /**
     * Sizes the buffer from available() and reads it in one call, then decodes the bytes as UTF-8.
     * Returns null when opening or reading fails, and loadStates's catch absorbs the resulting
     * parse failure.
     */
    public String readStateJson() {
        String json = null;
        try {
            InputStream is =  getAssets().open("tblstatemaster.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Reads the city asset the same way readStateJson reads the state asset, returning null on an
     * IOException.
     */
    public String readCityJson() {
        String json = null;
        try {
            InputStream is =  getAssets().open("tblcitymaster.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Returns "MPP" followed by eight characters, each drawn from the ten digits with
     * SecureRandom, e.g. MPP04718263. That gives 100,000,000 possible suffixes, and leading zeros
     * are kept because the result is a string.
     */
    public String generateMemberId() {
        char[] chars = "1234567890".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return "MPP" + sb.toString();
    }


    private void submitRegistration(final String mobile , final String email , final String name , final String password, final String gender , final String state , final String city , final String refCode) {
        // The plain memberId is kept for the session, while its encrypted hex form is what goes to
        // the server as Username.
        final String memberId = generateMemberId();
        final String username =  Encryptor.toHex(encryptor.encrypt(memberId));
        String tag_string_req = "req_login";

        progressDialog.setMessage("Signup in ...");


        // This indeterminate, cancelable dialog is the one on screen during the request, and
        // either callback dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(this, "Sign Up Processing",
                "Please wait...", true, true);
        // Request method 1 is POST
        StringRequest strReq = new StringRequest(1,
                AppConfig.registrationUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Signup Response: " + response.toString());
                dialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");
                    // Only an exact match on this status literal logs the user in; any other
                    // status shows the server's message and leaves the form open for another try.
                    if (status.equals("succcess")) {
                        // The session is filled in before HomeActivity starts, and it stores the
                        // plain member id rather than the encrypted username that was sent.
                        sessionManager.setLoggedIn(true);
                        sessionManager.setMobile(mobile);
                        sessionManager.setUsername(memberId);
                        Intent intent = new Intent(
                                getApplicationContext(),
                                HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext() , message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that lacks status or message, is shown to
                    // the user as raw text.
                    Toast.makeText(getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Signup Error: " + error.getMessage());
                dialog.dismiss();
                Toast.makeText(getApplicationContext() , "Sign up failed, please try again", Toast.LENGTH_LONG).show();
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
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();
                params.put("Username", username);
                // The mobile is encrypted to hex only when the map is built, while email, name,
                // password, state, city and gender go as plain text. FcmToken is always empty, and
                // Refcode may be empty.
                params.put("Mobile",  Encryptor.toHex(encryptor.encrypt(mobile)));
                params.put("Email", email);
                params.put("Name", name);
                params.put("Password", password);
                params.put("State", state);
                params.put("City", city);
                params.put("Gender", gender);

                params.put("FcmToken", "");
                params.put("Refcode", refCode);
                return params;
            }

        };



        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

}
