/*
 * Settings screen for a pattern screen lock. On creation it reads the saved pattern from shared
 * preferences, asks for phone-state access on API 23 and up, and then checks overlay access.
 * Whenever no pattern is saved and overlay access exists, it opens PrivacyPolicy and finishes.
 * Overlay checking runs through checkDrawOverlay, checkStateMethod and onActivityResult, which
 * open the system overlay settings and pick up again on return. The set-pattern button spends its
 * first press on an interstitial and only a later press opens NewPattern or PrivacyPolicy. Ads are
 * loaded once in onCreate, and mInterstitialAd is shared between the load callback and
 * showInterstitial.
 */
package com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.privovio.screen.lock.basketball.pattern.latest.R;
import com.privovio.screen.lock.basketball.pattern.latest.Utilz.Utils;
import com.unity3d.ads.metadata.MetaData;

public class MainActivity extends AppCompatActivity {
    /**
     * Name of the preference file that holds "pattern_code" and the permission flags;
     * startApplication reads the pattern through this constant.
     */
    public static final String PREFS_NAME = "love_screen_lock_pref_n";
    /**
     * Tags the overlay-settings request so that onActivityResult reacts only to that screen's
     * return.
     */
    private static final int REQUEST_CODE = 111;
    /**
     * Matched in onRequestPermissionsResult to recognise the phone-state request made by
     * checkPermissions.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 100;
    /**
     * Static, so every instance shares it; it is reassigned in each onCreate before any method
     * here uses it.
     */
    private static SharedPreferences settings;
    private Button setPattern;
    private Button setActiveLockScreen;
    private String patternCode = "";
    /**
     * Written only in onDestroy, from the live permission check, and then stored under
     * "read_phone_state".
     */
    private static boolean READ_PHONE_STATE_PERMISSION_GRANTED;
    private RelativeLayout progressContainer;
    /**
     * Gates the set-pattern button: false means the next press tries an ad, and true means it goes
     * on to setPatternFunctionality.
     */
    private boolean isInterstitialShown = false;
    private Button progress_circular;
    /**
     * Null until a load succeeds, and set back to null once the ad has shown or a load fails.
     */
    private InterstitialAd mInterstitialAd;
    static final int RESULT_ENABLE = 1;

    /**
     * Calling finish() during the permission chain below does not stop onCreate, so the listeners
     * and ads further down are still set up.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A window feature has to be requested before setContentView; any failure is printed
            // and the layout still loads.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setContentView(R.layout.activity_main);
        // Each new creation starts over, so the first set-pattern press tries to show an ad again.
        isInterstitialShown = false;
        // The static field is shared by every instance of this activity.
        // The pattern is read once here, and an empty string means none has been saved yet.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        patternCode = settings.getString("pattern_code", "");

        setPattern = findViewById(R.id.set_pattern);
        setActiveLockScreen = findViewById(R.id.btn_activate_lock);

        Intent intent = getIntent();
        // The extra defaults to false, so the completion toast appears only when the starting
        // intent explicitly carries true.
        if (intent.getBooleanExtra("IS_SCREEN_LOCK_SUCCESSFULL",false)){
            Toast.makeText(getApplicationContext() , R.string.msg_completed_successfully , Toast.LENGTH_LONG).show();
        }

        // From API 23 runtime permissions exist, so phone-state access is requested first and the
        // overlay check runs from onRequestPermissionsResult, or at once when access is already
        // given. Below 23 both are granted at install, so the overlay check runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }else {
            checkDrawOverlay();
        }

        // On the first press the flag is set even when no ad is ready, so the second press always
        // reaches setPatternFunctionality. Example: ad not loaded, press 1 logs "wasn't ready",
        // press 2 opens NewPattern.
        setPattern.setOnClickListener(view -> {
            if(isInterstitialShown){
                setPatternFunctionality();
            }else {
                isInterstitialShown = true;
                showInterstitial();
            }
        });

        // The ad is shown and the overlay check runs straight after, without waiting for the ad to
        // be dismissed.
        setActiveLockScreen.setOnClickListener(view -> {
              showInterstitial();
              setActiveLockScreenFunctionality();
        });

        CheckBox isVibrationActive = findViewById(R.id.is_my_vibration);
        // The checkbox starts from the stored vibration setting, which is kept through Utils.
        if (Utils.getIsVibrationActive(MainActivity.this)) {
            isVibrationActive.setChecked(true);
        } else {
            isVibrationActive.setChecked(false);
        }

        isVibrationActive.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // A 100 ms vibration previews the setting when it is switched on. API 26 and up
                // uses a one-shot VibrationEffect, and older versions use the plain duration call.
                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibe.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibe.vibrate(100);
                }

                Utils.setIsVibrationActive(true, getApplicationContext());
            } else {
                Utils.setIsVibrationActive(false, getApplicationContext());
            }
        });


        // Runs last, so a failure while loading ads cannot stop the views and listeners above from
        // being set up.
        loadAds();
    }

    /**
     * Save a chosen preference
     */
    private void saveMyPreferences(String key, String value) {
        // commit writes synchronously, so the value is on disk before this method returns.
        settings.edit().putString(key, value).commit();
        settings.edit().apply();
    }


    @Override
    protected void onDestroy() {
        // This writes the static flag, read from the permission itself, under "read_phone_state".
        // The permission callback writes "permission_read_phone_state", a different key.
        READ_PHONE_STATE_PERMISSION_GRANTED = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        settings.edit().putBoolean("read_phone_state", READ_PHONE_STATE_PERMISSION_GRANTED).commit();
        super.onDestroy();
    }

    /**
     * Request Permission
     */
    public void checkPermissions() {
        // Below API 23 nothing happens here. Above it, a missing grant opens the system dialog and
        // the flow resumes in onRequestPermissionsResult, while an existing grant goes straight on
        // to checkDrawOverlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                requestPermissions(permissions, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                checkDrawOverlay();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    settings.edit().putBoolean("permission_read_phone_state", true).commit();
                    Toast.makeText(getApplicationContext(), R.string.permission_read_phone_call_granted, Toast.LENGTH_LONG).show();
                    checkDrawOverlay();
                } else {
                    settings.edit().putBoolean("permission_read_phone_state", false).commit();
                    Toast.makeText(getApplicationContext(), R.string.permission_read_phone_call_not_granted, Toast.LENGTH_LONG).show();
                    checkDrawOverlay();
                }
                return;

        }
    }

    /**
     * Always true below API 23. From 23 it returns canDrawOverlays, and on false it also shows the
     * not-activated toast, so callers don't need to show their own.
     */
    public boolean isAllowDrawOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                Toast.makeText(getApplicationContext(), R.string.message_screen_lock_not_activated, Toast.LENGTH_LONG).show();
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Without overlay access it only opens the settings screen. With access, or below API 23, it
     * opens PrivacyPolicy and finishes only when no pattern is saved; otherwise this screen stays.
     */
    public void checkDrawOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                checkStateMethod();
            } else {
                if (patternCode.equals("")) {
                    startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
                    finish();
                }
            }
        } else {
            if (patternCode.equals("")) {
                startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
                finish();
            }
        }
    }

    /**
     * Opens the overlay settings page for this package; the result comes back tagged REQUEST_CODE.
     */
    public void checkStateMethod() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(MainActivity.this)) {
                    if (patternCode.equals("")) {
                        startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
                        finish();
                    } else {
                        checkPermissions();
                    }
                }
            } else {
                Intent intent = new Intent(MainActivity.this, PrivacyPolicy.class);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * On API 23 and up, overlay access is required first (the toast comes from
     * isAllowDrawOverlay). PrivacyPolicy opens if no pattern exists, and NewPattern opens if one
     * does. Below 23 the stored pattern is cleared before NewPattern opens. Example: on API 22
     * with "1235" saved, the stored value becomes "" and then NewPattern starts.
     */
    public void setPatternFunctionality(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isAllowDrawOverlay()) {
                if (patternCode.equals("")) {
                    startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
                    finish();
                } else {
                    startActivity(new Intent(MainActivity.this, NewPattern.class));
                    finish();
                }
            }
        } else {
            if (patternCode.equals("")) {
                startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
                finish();
            } else {
                saveMyPreferences("pattern_code", "");
                startActivity(new Intent(MainActivity.this, NewPattern.class));
                finish();
            }
        }
    }

    /**
     * With overlay access this only shows the activated toast; without it, checkDrawOverlay opens
     * the settings screen.
     */
    public void setActiveLockScreenFunctionality(){
        if (isAllowDrawOverlay()) {
            Toast.makeText(getApplicationContext(), R.string.message_screen_lock_activated, Toast.LENGTH_LONG).show();
        } else {
            checkDrawOverlay();
        }
    }

    /**
     * Initialises the ads SDK, sets the Unity consent metadata, loads a native ad into the
     * template view and loads one interstitial. Any exception during this setup is printed and
     * swallowed.
     */
    public void loadAds(){
        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            MetaData metaData = new MetaData(MainActivity.this);
            metaData.set("gdpr.consent", true);
            metaData.commit();

            AdLoader adLoader = new AdLoader.Builder(this,getString(R.string.ADMOB_NATIVEADS_ID))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // Background colour applied to the native template before the ad is
                            // bound to it.
                            ColorDrawable colorDrawable = new ColorDrawable(0xCC133743);

                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                            TemplateView template = findViewById(R.id.my_template);
                            template.setStyles(styles);
                            template.setNativeAd(nativeAd);
                        }
                    })
                    .build();

            adLoader.loadAd(new AdRequest.Builder().build());


            AdRequest adRequest = new AdRequest.Builder().build();

            // The load is asynchronous, so presses that come before onAdLoaded find
            // mInterstitialAd null and only log.
            InterstitialAd.load(this,getString(R.string.ADMOB_INSTERTITIAL_ID), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd;

                    //Fullscreen ad callback
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d("TAG", "The ad was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d("TAG", "The ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            mInterstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                    Log.i("##########", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                    Log.i("##########", loadAdError.getMessage());
                    // Cleared so that showInterstitial skips showing rather than using an ad that
                    // failed to load.
                    mInterstitialAd = null;
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * isInterstitialShown becomes true only when an ad was actually handed to show; a missing ad
     * leaves the flag unchanged.
     */
    public void showInterstitial() {
        // Show the ad if it's ready.
        try {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MainActivity.this);
                isInterstitialShown = true;
            } else {
                Log.d("##########", "The interstitial ad wasn't ready yet.");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


}
