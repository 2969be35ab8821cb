/*
 * Splash screen that decides when to leave for the main screen. onCreate checks connectivity.
 * Offline, it goes straight to Vintage_MainActivity. Online, it posts the package name to an
 * ad-config service, and the JSON reply is appended to the static videoModels list. If storage
 * permission is held, an interstitial built from the first entry is then loaded, and the main
 * screen opens when the ad closes or fails. Meanwhile onCreate asks for storage permission when it
 * is missing: a grant opens the main screen after 200 ms, and a denial closes the splash with a
 * toast. Because several of these paths can navigate, the later ones check isFinishing before
 * opening the main screen.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velsarix.fullhdvideoplayer.util.PermissionUtils;
import org.velsarix.fullhdvideoplayer.vid_activities.base.SharedMediaActivity;
import org.velsarix.liz.ColorPalette;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

public class Vid_SplashScreen extends SharedMediaActivity {

    AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Last "success" value read from the service. Only 1 lets the data array be used.
     */
    int responseSuccess = 0;
    private Context context;
    private InterstitialAd interstitialAd;
    /**
     * Static, so entries survive this activity and are visible across the package. Each successful
     * fetch appends without clearing, so index 0 stays the first entry added in the process.
     */
    public static ArrayList<Videoplayer_Model> videoModels  = new ArrayList<>();

    /**
     * Initializes Mobile Ads with entry 0's app id and requests an interstitial for its unit id.
     * From here on, the listener below drives navigation.
     */
    private void loadInterstitialAd() {
        try {
            MobileAds.initialize(Vid_SplashScreen.this, videoModels.get(0).admobAppId);
            interstitialAd = new InterstitialAd(Vid_SplashScreen.this);
            interstitialAd.setAdUnitId(videoModels.get(0).admobInterId);
            // request ad
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Loading is asynchronous. Its outcome reaches the listener set on the next line.
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                // Closing the ad is the normal way onward: the main screen opens without a
                // transition and the splash finishes.
                public void onAdClosed() {
                    if (isFinishing())
                        return;
                    Intent mainIntent = new Intent(Vid_SplashScreen.this, Vintage_MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Vid_SplashScreen.this.startActivity(mainIntent);
                    Vid_SplashScreen.this.finish();
                }

                @Override
                public void onAdOpened() {
                }

                // A failed load takes the same route as a closed ad, so a missing ad does not
                // leave the user on the splash.
                public void onAdFailedToLoad(int i) {
                    if (isFinishing())
                        return;
                    Intent mainIntent = new Intent(Vid_SplashScreen.this, Vintage_MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Vid_SplashScreen.this.startActivity(mainIntent);
                    Vid_SplashScreen.this.finish();
                }

                public void onAdLeftApplication() {
                }

                public void onAdClicked() {
                }

                // The ad is shown as soon as it loads, and the user then moves on through
                // onAdClosed.
                public void onAdLoaded() {
                    Vid_SplashScreen.this.interstitialAd.show();
                }
            });
        } catch (Exception e) {
            // No usable entry, as with an empty data array: the splash moves on without an ad.
            Intent mainIntent = new Intent(Vid_SplashScreen.this, Vintage_MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Vid_SplashScreen.this.startActivity(mainIntent);
            Vid_SplashScreen.this.finish();
        }
    }

    /**
     * Sends the app's package name as form field "packagename". Results come back through the
     * handler callbacks, not as a return value.
     */
    private void fetchAdConfig(){
        RequestParams params = new RequestParams();
        params.put("packagename", context.getPackageName());

        httpClient.post("http://ads.example/random_adservice/get_videoplayer.php", params, new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The main screen may already be open, from the permission result.
                if (isFinishing())
                    return;
                Log.e("Response : ", response.toString());
                JSONObject object = null;
                try {
                    // Re-parses the response text into a new object. getInt throws JSONException
                    // when "success" is missing or not numeric, and the catch sends that to
                    // onFailure. For example, {"success":0} reaches the else branch and goes to
                    // onFailure, which opens the main screen.
                    object = new JSONObject(String.valueOf(response));
                    responseSuccess = object.getInt("success");
                    // Entries are read only when the server reports success equal to 1. Any other
                    // answer moves on as a failed request does.
                    if (responseSuccess == 1) {

                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing key makes getInt/getString throw JSONException. That ends
                            // the loop and moves on as a failed request does, but entries added so
                            // far stay in videoModels.
                            JSONObject entry = jsonArray.getJSONObject(i);

                            Log.i("ARRAY : ", "" + entry);

                            // "checkimpression" must be numeric because it is read with getInt.
                            // The other seven keys are read as strings.
                            int checkImpression = entry.getInt("checkimpression");
                            String clickAdTime = entry.getString("click_adtime");
                            String playerAdTime = entry.getString("player_adtime");
                            String admobAppId = entry.getString("admob_appid");
                            String admobInterId = entry.getString("admob_interid");
                            String fbBannerId = entry.getString("fb_bannerid");
                            String fbClickInterId = entry.getString("fb_clickinterid");
                            String fbPlayerInterId = entry.getString("fb_playerinterid");

                            Videoplayer_Model adConfig = new Videoplayer_Model();

                            adConfig.setCheckImpression(checkImpression);
                            adConfig.setClickAdTime(clickAdTime);
                            adConfig.setPlayerAdTime(playerAdTime);
                            adConfig.setAdmobAppId(admobAppId);
                            adConfig.setAdmobInterId(admobInterId);
                            adConfig.setFbBannerId(fbBannerId);
                            adConfig.setFbClickInterId(fbClickInterId);
                            adConfig.setFbPlayerInterId(fbPlayerInterId);

                            videoModels.add(adConfig);

                        }

                        // Without storage permission the ad is skipped. onCreate has asked for it,
                        // and navigation then comes from onRequestPermissionsResult.
                        if (!PermissionUtils.hasStoragePermission(Vid_SplashScreen.this)) {
                            return;

                        }
                        else {
                            loadInterstitialAd();
                        }

                    } else
                        onFailure(statusCode, headers, String.valueOf(response), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error takes the failure path, so the user still reaches the main
                    // screen.
                    onFailure(statusCode, headers, String.valueOf(response), e);
                }

            }

            // onSuccess and the other two onFailure overloads all pass their failures into this
            // overload.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

                // On a failed request the app goes straight to the main screen, unless it is
                // already open.
                if (isFinishing())
                    return;
                Intent mainIntent = new Intent(Vid_SplashScreen.this, Vintage_MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Vid_SplashScreen.this.startActivity(mainIntent);
                Vid_SplashScreen.this.finish();
                Log.e("Response : ", res);
            }

            // A request that gets no response (no network, unknown host) ends here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                onFailure(statusCode, headers, String.valueOf(res), t);
            }

            // A failure whose body is a JSON array ends here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray res) {
                onFailure(statusCode, headers, String.valueOf(res), t);
            }
        });
    }

    /**
     * Offline, both the request and the ad are skipped, and the main screen opens at once without
     * the no-animation flag. An exception thrown while starting the request is swallowed here.
     */
    private void checkNetworkAndFetchConfig() {
        if (isNetworkAvailable()) {
            try {
                fetchAdConfig();
            } catch (Exception e) {
            }
        } else {
            Intent mainIntent = new Intent(this, Vintage_MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 44 is handled here. For it, RESULT_OK is passed back to the caller
        // with its data and the screen closes. Other results leave the screen open.
        if (requestCode != 44) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.latest_activity_splash);
        this.context = this;
        checkNetworkAndFetchConfig();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        updateStatusBarColor();
        updateNavigationBarColor();

        // Request code 12 ties the answer to onRequestPermissionsResult.
        if (!PermissionUtils.hasStoragePermission(this)) {
            PermissionUtils.requestPermissions(this, 12, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 12 is the request code of the permission request in onCreate.
        if (requestCode != 12) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // granted starts true only when there are results, and then stays true only if every
        // result is PERMISSION_GRANTED. An empty array, as from a cancelled request, counts as a
        // denial. For example, [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int i : grantResults) {
            granted &= (i == PackageManager.PERMISSION_GRANTED);
        }

        if (granted) {
            // The handler is created on the main thread, so the navigation runs there 200 ms
            // later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // A failed request or the ad may have opened the main screen meanwhile.
                    if (isFinishing())
                        return;
                    Intent mainIntent = new Intent(Vid_SplashScreen.this, Vintage_MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Vid_SplashScreen.this.startActivity(mainIntent);
                    Vid_SplashScreen.this.finish();

                }
            }, 200L);
        } else {
            Toast.makeText(this, getString(R.string.storage_permission_denied), Toast.LENGTH_LONG).show();
            // A denial ends the splash without opening the main screen.
            finish();
        }
    }

    @Override
    public void updateStatusBarColor() {
        // Setting the status bar color needs API 21. On older versions the bar keeps its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ColorPalette.applyAlpha(ContextCompat.getColor(getApplicationContext(),
                    R.color.md_black_1000), 70));
        }
    }

    @Override
    protected void updateNavigationBarColor() {
        // Same API 21 requirement for the navigation bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(ColorPalette.applyAlpha(ContextCompat.getColor(getApplicationContext(),
                    R.color.md_black_1000), 70));
        }
    }

    /**
     * Builds on the base class's update: it tints the progress spinner with the theme's accent
     * color and paints the splash background with the theme's background color.
     */
    @Override
    public void updateUiElements() {
        super.updateUiElements();

        ((ProgressBar) findViewById(R.id.progress_splash)).
                getIndeterminateDrawable().
                setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        findViewById(R.id.Splah_Bg).setBackgroundColor(getBackgroundColor());
    }


    /**
     * Returns true only when there is an active network that is both available and connected. Any
     * exception, including a null ConnectivityManager, is logged and gives false.
     */
    public boolean isNetworkAvailable() {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo connectionActive = connectivityManager.getActiveNetworkInfo();
            if (connectionActive != null && connectionActive.isAvailable() && connectionActive.isConnected()) {
                isConnected = true;
            }
            return isConnected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }

}
