/*
 * Shows a full-screen overlay window above other apps where the user draws a pattern again to
 * confirm it against the string stored under "pattern_code" in the preferences named by
 * PREFS_NAME. onCreate loads that stored string, then initContentView attaches the overlay,
 * engages the home key locker and wires the gesture callback. The callback builds the drawn code
 * node by node and compares it when the gesture ends. A match opens MainActivity with a success
 * extra, and the previous button opens NewPattern; both paths call removeAllViews before
 * finishing. Back, home and several hardware keys are swallowed while this screen is up.
 */
package com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.privovio.screen.lock.basketball.pattern.latest.R;
import com.privovio.screen.lock.basketball.pattern.latest.Utilz.HomeKeyLocker;
import com.takwolf.android.lock9.Lock9View;

public class ConfirmPattern extends AppCompatActivity {
    public static final String PREFS_NAME = "love_screen_lock_pref_n";
    private LayoutInflater inflater;
    private View layoutView;
    // Related object visible on the screen.
    private TextView myPageTitle;
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private Button prevButton;
    private Button nextButton;
    /**
     * Stored pattern loaded in onCreate, or an empty string if the key is missing.
     */
    private String patternCode = "";
    /**
     * Digits of the gesture in progress, appended one per connected node and cleared after every
     * finished gesture.
     */
    private String tempPatternCode = "";
    /**
     * Count of nodes connected in the current gesture; it is also the index read from the
     * callback's array on the next connection.
     */
    private int nodeConnected = 0;
    private SharedPreferences settings;
    /**
     * Overlay flags: show over the keyguard and dismiss it, let touches outside the window pass
     * through, and never take key focus.
     */
    private static final int LayoutParamFlags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    /**
     * Static, so every instance of this activity shares it; it is created in onCreate and released
     * in removeAllViews and onDestroy.
     */
    private static HomeKeyLocker homeKeyLocker;

    private static final int REQUEST_CODE = 111;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Failures are swallowed; if construction fails, the field keeps any earlier instance
            // or stays null, and each later lock or unlock call sits in its own try block.
            homeKeyLocker = new HomeKeyLocker();
        } catch (Exception e) {
        }
        // Turn off the window's title bar.
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        patternCode = settings.getString("pattern_code", "");
        initContentView();
    }


    /**
     * Any exception in the steps below, such as addView failing without overlay permission, falls
     * through to the catch at the end.
     */
    public void initContentView() {
        try {
            // The window type depends on the release: TYPE_SYSTEM_ALERT up to API 25,
            // TYPE_APPLICATION_OVERLAY from 26, where it first exists.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                this.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        LayoutParamFlags,
                        PixelFormat.TRANSLUCENT
                );
            } else {
                this.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        LayoutParamFlags,
                        PixelFormat.TRANSLUCENT
                );

            }
            // Anchors the full-screen window at the top-left corner.
            this.params.gravity = Gravity.TOP | Gravity.START;
            this.windowManager = ((WindowManager) getSystemService(Service.WINDOW_SERVICE));
            this.inflater = LayoutInflater.from(this);
            this.layoutView = this.inflater.inflate(R.layout.activity_test_pattern, null);

            // The view is attached to the window manager, not set as the activity's content, so it
            // floats above other apps and has to be removed explicitly.
            this.windowManager.addView(this.layoutView, this.params);

            try {
                // Home key locking starts only after the overlay is attached; any error is
                // ignored.
                homeKeyLocker.lock(this);
            } catch (Exception e) {
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            this.myPageTitle = layoutView.findViewById(R.id.pageTitle);
            this.myPageTitle.setVisibility(View.VISIBLE);
            this.myPageTitle.setText(getResources().getString(R.string.confirm_new_password));

            this.prevButton = layoutView.findViewById(R.id.btn_prev);
            this.prevButton.setVisibility(View.VISIBLE);
            prevButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent setScreenLockPassword = new Intent(ConfirmPattern.this, NewPattern.class);
                    startActivity(setScreenLockPassword);
                    removeAllViews();
                    finishMyActivity();
                }
            });

            this.nextButton = layoutView.findViewById(R.id.btn_next);
            // On this screen the next button stays hidden and its click handler does nothing.
            this.nextButton.setVisibility(View.INVISIBLE);
            this.nextButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                }
            });

            Lock9View lock9View = layoutView.findViewById(R.id.lock_9_view);
            lock9View.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onNodeConnected(int[] nodesCode) {
                    // Appends the array element at the running count and then advances the count,
                    // so the n-th call reads index n-1; if successive calls deliver 1, 5 and 9,
                    // the code becomes "159".
                    tempPatternCode += nodesCode[nodeConnected];
                    nodeConnected = nodeConnected + 1;
                }

                @Override
                public void onGestureFinished(int[] nodesCode) {
                    // Requires an exact string match with the stored code; on a mismatch the
                    // screen stays up for another try.
                    if (tempPatternCode.equals(patternCode)) {
                        Intent intent = new Intent(ConfirmPattern.this, MainActivity.class);
                        // Tells MainActivity through this boolean extra that the confirmation
                        // succeeded.
                        intent.putExtra("IS_SCREEN_LOCK_SUCCESSFULL", true);
                        startActivity(intent);

                        removeAllViews();
                        finishMyActivity();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();

                    }
                    // Resets after every finished gesture, matched or not, so the next attempt
                    // starts from an empty code and index zero.
                    tempPatternCode = "";
                    nodeConnected = 0;
                }
            });
        } catch (Exception e) {
            // On API 23+, a missing overlay permission opens the system settings page for this
            // package, removes any overlay and returns to MainActivity; on older releases the
            // exception is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!checkDrawOverlay(ConfirmPattern.this)) {
                    removeAllViews();
                    startActivity(new Intent(ConfirmPattern.this, MainActivity.class));
                    finishMyActivity();
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false for power and volume down and true only for home; no key is passed to
        // super, so this override settles every dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        return event.getKeyCode() == KeyEvent.KEYCODE_HOME;
    }

    @Override
    public void onDestroy() {
        try {
            homeKeyLocker.unlock();
        } catch (Exception e) {
        }
        // Removing the overlay here covers exits that did not go through the buttons or a matching
        // gesture.
        removeAllViews();
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Releases the home key lock and then detaches the overlay; each step swallows its exception,
     * so a repeat call after the view is gone has no visible effect.
     */
    public void removeAllViews() {
        try {
            homeKeyLocker.unlock();
        } catch (Exception e) {
        }
        try {
            this.windowManager.removeViewImmediate(this.layoutView);
        } catch (Exception e) {
        }
    }

    public boolean checkDrawOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                // Opens the system overlay-permission screen for this package, with REQUEST_CODE
                // tagging the result.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    public void finishMyActivity() {
        // Keeps finish from being called twice when several paths end the screen.
        if (!isFinishing()) {
            this.finish();
        }
    }

    /**
     * Empty body, so back does nothing here.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes volume, power, camera and home keys so they do nothing here; every other key
        // reports unhandled.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_POWER
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return false;
    }

}
