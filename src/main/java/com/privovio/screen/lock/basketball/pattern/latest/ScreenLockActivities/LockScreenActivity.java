/*
 * Runs the lock screen: an overlay drawn over other apps and the keyguard that shows a clock, the
 * date and a pattern grid until the user draws the pattern saved under "pattern_code". onCreate
 * marks the lock active through Utils, registers a receiver for ACTION_COMMAND, checks overlay
 * permission and calls initContentView. initContentView attaches the overlay, engages the home key
 * locker and wires the gesture callback. The view, window manager, preferences, vibrator and
 * locker are static, so removeAllViews works without an instance. A matching gesture or command 0
 * removes the overlay and finishes; an empty stored pattern redirects to NewPattern.
 */
package com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.privovio.screen.lock.basketball.pattern.latest.R;
import com.privovio.screen.lock.basketball.pattern.latest.Utilz.HomeKeyLocker;
import com.privovio.screen.lock.basketball.pattern.latest.Utilz.Utils;
import com.takwolf.android.lock9.Lock9View;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LockScreenActivity extends AppCompatActivity {

    /**
     * Static, so it outlives the activity and is shared with later instances; removeAllViews
     * detaches it but never sets it back to null.
     */
    public static View layoutView;
    public static final String PREFS_NAME = "love_screen_lock_pref_n";
    /**
     * Broadcast action that commandReceiver handles while this activity is registered.
     */
    public static final String ACTION_COMMAND = "com.privovio.screen.lock.basketball.pattern.latest.COMMAND";
    private LayoutInflater inflater;
    // Related object visible on the screen.
    private TextView myDate;
    private TextClock myClock;
    private WindowManager.LayoutParams params;
    private static WindowManager windowManager;
    private static SharedPreferences settings;
    private static final int LayoutParamFlags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    private String tempPatternCode = "";
    private String patternCode = "";
    private int nodeConnected = 0;
    /**
     * Set to the latest instance in onCreate and onResume; it is static and public, so other
     * classes can reach the running lock screen.
     */
    public static Context myContext;

    private static HomeKeyLocker homeKeyLocker;

    private static Vibrator vibrate;
    /**
     * Whether each connected node buzzes; read from Utils in onCreate.
     */
    private boolean isVibration = true;


    /**
     * Reads the int extra "command": a missing extra comes back as -1 and is ignored, 0 removes
     * the overlay and finishes, and any other value does nothing.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("command", -1);
            if (code == -1) {
                return;
            }
            switch (code) {
                case 0:
                    //do this to finish activity
                    removeAllViews();
                    finishMyActivity();
                    break;
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        Log.i("ON ATTACHED TO WINDOW", "onAttachedToWindow");
        super.onAttachedToWindow();
    }


    @Override
    protected void onResume() {
        try {
            // Because layoutView is static and never cleared in this class, this rebuild runs only
            // while no instance in the process has inflated the overlay yet.
            if (layoutView == null) {
                initContentView();
            }
        } catch (Exception ignored) {
        }
        myContext = this;
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turn off the window's title bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        myContext = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the registration must carry an export flag; RECEIVER_NOT_EXPORTED keeps
            // other apps from delivering ACTION_COMMAND here.
            registerReceiver(commandReceiver, new IntentFilter(ACTION_COMMAND), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, new IntentFilter(ACTION_COMMAND));
        }

        // Marks the lock as shown and clears the in-call flag; onDestroy and finishMyActivity set
        // the activated flag back to false.
        Utils.setIsLockActivated(true, this);
        Utils.setIsLockClosedForCall(false, this);

        isVibration = Utils.getIsVibrationActive(this);

        // Status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            homeKeyLocker = new HomeKeyLocker();
        } catch (Exception e) {
        }
        // Turn off the window's title bar.
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without overlay permission on API 23+, the activity hands off to MainActivity and
        // finishes instead of trying to add the overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(LockScreenActivity.this)) {
                startActivity(new Intent(LockScreenActivity.this, MainActivity.class));
                finishMyActivity();
            } else {
                initContentView();
            }
        } else {
            initContentView();
        }
    }

    /**
     * Runs from onCreate, again from onResume when no overlay was inflated, and from the catch
     * blocks below when a step fails.
     */
    public void initContentView() {
        try {
            try {
                patternCode = settings.getString("pattern_code", "");
            } catch (Exception e) {
                initContentView();
            }
            // Same window type split as ConfirmPattern: TYPE_SYSTEM_ALERT up to API 25,
            // TYPE_APPLICATION_OVERLAY from 26.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                this.params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, LayoutParamFlags,
                        PixelFormat.TRANSLUCENT);
            } else {
                this.params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, LayoutParamFlags,
                        PixelFormat.TRANSLUCENT);

            }
            this.params.gravity = Gravity.TOP | Gravity.START;
            // Kept in the static field so the static removeAllViews can detach the view later.
            windowManager = ((WindowManager) getSystemService(Service.WINDOW_SERVICE));
            inflater = LayoutInflater.from(this);
            layoutView = inflater.inflate(R.layout.activity_test_pattern, null);

            // Attaching puts the overlay above other apps; it stays until removeAllViews detaches
            // it.
            windowManager.addView(layoutView, this.params);

            try {
                homeKeyLocker.lock(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Time Clock Display
                myClock = layoutView.findViewById(R.id.clock);
                myClock.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }

            try {
                // Display the current date in TextView
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM");
                String currentDate = sdf.format(new Date());
                myDate = layoutView.findViewById(R.id.myDate);
                myDate.setVisibility(View.VISIBLE);
                myDate.setText(currentDate);
            } catch (Exception e) {
            }

            if (layoutView == null) {
                initContentView();
            }

            try {
                // With no stored pattern there is nothing to unlock with, so the overlay is
                // removed and the user is sent to NewPattern to create one.
                if (patternCode == "") {
                    Intent setScreenLockPassword = new Intent(LockScreenActivity.this, NewPattern.class);
                    removeAllViews();
                    startActivity(setScreenLockPassword);
                    finishMyActivity();
                }
            } catch (Exception e) {
                initContentView();
            }

            try {
                Lock9View lock9View = layoutView.findViewById(R.id.lock_9_view);
                lock9View.setGestureCallback(new Lock9View.GestureCallback() {
                    @Override
                    public void onNodeConnected(int[] nodesCode) {
                        // Appends the callback array's element at the running count and then
                        // advances the count; if successive calls deliver 3, 5 and 7, the code
                        // reads "357".
                        tempPatternCode += String.valueOf(nodesCode[nodeConnected]);
                        nodeConnected = nodeConnected + 1;
                        if (isVibration) {
                            // Buzzes for 50 ms per connected node when vibration is enabled.
                            vibrate.vibrate(50);
                        }
                    }

                    @Override
                    public void onGestureFinished(int[] nodesCode) {
                        // An exact match with the stored pattern unlocks by removing the overlay
                        // and finishing; a mismatch only shows a toast and leaves the lock up.
                        if (tempPatternCode.equals(patternCode)) {
                            removeAllViews();
                            finishMyActivity();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                        }
                        // Cleared after every finished gesture so each attempt starts from an
                        // empty code at index zero.
                        tempPatternCode = "";
                        nodeConnected = 0;
                    }
                });
            } catch (Exception e) {
                initContentView();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // The digital font is applied only on API 26+; a failure leaves the default
                    // font on the clock and date.
                    Typeface typeface = ResourcesCompat.getFont(this, R.font.digital_7_mono);
                    myClock.setTypeface(typeface);
                    myDate.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // When overlay permission is missing on API 23+, the screen is torn down and
            // MainActivity opened; on older releases the exception is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!checkDrawOverlay(LockScreenActivity.this)) {
                    removeAllViews();
                    startActivity(new Intent(LockScreenActivity.this, MainActivity.class));
                    removeAllViews();
                    finishMyActivity();
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false for power and volume down and true only for home; no key reaches super, so
        // this override settles every dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        return event.getKeyCode() == KeyEvent.KEYCODE_HOME;
    }

    @Override
    public void onDestroy() {
        // Clears the activated flag and unregisters the receiver added in onCreate before the
        // overlay is released.
        Utils.setIsLockActivated(false, this);
        unregisterReceiver(commandReceiver);
        try {
            homeKeyLocker.unlock();
        } catch (Exception ignored) {
        }
        // The overlay is static: a newer lock screen may already hold it, so only this one's goes.
        if (layoutView != null && layoutView.getContext() == this) {
            removeAllViews();
        }
        super.onDestroy();
    }

    /**
     * Static, so the receiver and other code can tear down the overlay without an instance; it
     * acts on the static fields as they stand and swallows failures such as a view that is already
     * detached.
     */
    public static void removeAllViews() {
        try {
            homeKeyLocker.unlock();
        } catch (Exception e) {
        }
        try {
            windowManager.removeViewImmediate(layoutView);
        } catch (Exception e) {
        }
    }

    /**
     * When API 23+ lacks overlay permission, opens MainActivity, removes the overlay, ends this
     * screen and returns false; otherwise returns true.
     */
    public boolean checkDrawOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                context.startActivity(new Intent(context, MainActivity.class));
                removeAllViews();
                finishMyActivity();
                return false;
            }
        }
        return true;
    }

    public void finishMyActivity() {
        // Clears the activated flag on every call, even when the activity is already finishing.
        Utils.setIsLockActivated(false, this);
        if (!isFinishing()) {
            this.finish();
        }
    }


    /**
     * Empty body, so back does nothing on the lock screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes volume, power, camera and home keys so they cannot act while locked; every
        // other key reports unhandled.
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
