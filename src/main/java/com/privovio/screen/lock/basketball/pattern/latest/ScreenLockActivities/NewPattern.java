/*
 * Records a new unlock pattern in a full-screen overlay window added through WindowManager, with
 * HomeKeyLocker engaged while it is up. initContentView builds the overlay and wires Lock9View.
 * Node callbacks build the pattern string, and the end of a gesture either rejects fewer than four
 * nodes or saves the pattern under "pattern_code" and moves to ConfirmPattern. If the overlay
 * can't be added, checkDrawOverlay opens overlay settings and onActivityResult rebuilds the view
 * once access is granted. removeAllViews runs on each exit and again in onDestroy, so the overlay
 * and the locker are released with the activity.
 */
package com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities;

import android.annotation.SuppressLint;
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

public class NewPattern extends AppCompatActivity {
    public static final String PREFS_NAME = "love_screen_lock_pref_n";
    private static final int REQUEST_CODE = 111;
    /**
     * Created in onCreate and used by the gesture callback to write the pattern.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences settings;
    /**
     * Static and created in onCreate. Every lock and unlock call is wrapped in its own catch, so a
     * failed construction only turns home-key locking off.
     */
    private static HomeKeyLocker homeKeyLocker;
    /**
     * The overlay does not take focus or key input, lets touches outside it reach windows behind,
     * and is requested to show over the keyguard.
     */
    private static final int LayoutParamFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
    /**
     * Holds the digits of the gesture in progress and is reset to "" after every finished gesture.
     */
    private String patternCode = "";
    /**
     * Index of the next node to read from the nodesCode array; it runs parallel to patternCode's
     * length.
     */
    private int nodeConnected = 0;
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private LayoutInflater inflater;
    private View layoutView;
    private TextView myPageTitle;
    private Button nextButton, prevButton;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();
        try {
            homeKeyLocker = new HomeKeyLocker();
        } catch (Exception ex) {

        }

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        initContentView();
    }

    public void initContentView() {
        try {
            // API 25 and below use TYPE_SYSTEM_ALERT; from 26, TYPE_APPLICATION_OVERLAY.
            // Either type needs overlay permission, or addView throws into the catch below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, LayoutParamFlags, PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, LayoutParamFlags, PixelFormat.TRANSLUCENT);
            }
            params.gravity = Gravity.START | Gravity.TOP;
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            inflater = LayoutInflater.from(this);
            // Inflated with no parent because the view is attached directly to the window manager,
            // not to this activity's content.
            layoutView = inflater.inflate(R.layout.activity_test_pattern, null);
            windowManager.addView(layoutView, params);

            try {
                // Home-key locking is applied only after the overlay has been added.
                homeKeyLocker.lock(this);
            } catch (Exception ex) {

            }
            // Set on the activity's own window, which has no content view of its own; everything
            // visible is layoutView.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            myPageTitle = layoutView.findViewById(R.id.pageTitle);
            myPageTitle.setVisibility(View.VISIBLE);
            myPageTitle.setText(getResources().getString(R.string.new_password));
            prevButton = layoutView.findViewById(R.id.btn_prev);
            // Hidden, but its listener still returns to MainActivity, removing the overlay before
            // finishing.
            prevButton.setVisibility(View.INVISIBLE);

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NewPattern.this, MainActivity.class);
                    startActivity(intent);
                    removeAllViews();
                    finish();
                }
            });

            nextButton = layoutView.findViewById(R.id.btn_next);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            Lock9View lock9View = layoutView.findViewById(R.id.lock_9_view);

            lock9View.setGestureCallback(new Lock9View.GestureCallback() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public void onNodeConnected(int[] nodesCode) {
                    // Assumes nodesCode grows by one node per call and appends the newest node.
                    // Example: calls with [3], then [3,5], then [3,5,7] read indices 0, 1, 2 and
                    // give "357".
                    patternCode = patternCode + String.valueOf(nodesCode[nodeConnected]);
                    nodeConnected += 1;
                }

                @Override
                public void onGestureFinished(int[] nodesCode) {
                    // Example: the nodes [1,2,3] are rejected with a toast and nothing is saved;
                    // [1,2,3,6] is saved as "1236".
                    if (nodesCode.length < 4) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                    } else {
                        // commit writes synchronously, so the pattern is stored before
                        // ConfirmPattern starts.
                        editor.putString("pattern_code", patternCode).commit();
                        editor.apply();
                        Intent intent = new Intent(NewPattern.this, ConfirmPattern.class);
                        startActivity(intent);
                        // The overlay is separate from the activity window and would stay on
                        // screen after finish, so it is removed first.
                        removeAllViews();
                        finishMyActivity();

                    }

                    // Runs in both branches, so a rejected gesture leaves no digits behind for the
                    // next attempt.
                    patternCode = "";
                    nodeConnected = 0;
                }
            });

        } catch (Exception ex) {
            // When overlay access exists, the failure had some other cause, so the user is sent
            // back to MainActivity. Without access, checkDrawOverlay opens the settings screen and
            // this activity stays until onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkDrawOverlay(NewPattern.this)) {
                    removeAllViews();
                    startActivity(new Intent(NewPattern.this, MainActivity.class));
                    finishMyActivity();
                }
            }

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            return false;
        }
        return event.getKeyCode() == KeyEvent.KEYCODE_HOME;
    }

    @Override
    public void onDestroy() {
        try {
            homeKeyLocker.unlock();
        } catch (Exception ex) {

        }
        removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each step has its own try, so a failed unlock still lets the view be removed. If
     * initContentView failed before windowManager was set, the null call is caught here.
     */
    public void removeAllViews() {
        try {
            homeKeyLocker.unlock();
        } catch (Exception ex) {

        }

        try {
            windowManager.removeViewImmediate(layoutView);
        } catch (Exception ex) {

        }

    }

    /**
     * Guards against calling finish twice when the gesture and error paths both end the activity.
     */
    public void finishMyActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Without overlay access on API 23 and up, it opens the settings screen and returns false;
     * otherwise it returns true.
     */
    public boolean checkDrawOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Back from the overlay settings screen: the overlay is built once access was given.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && Settings.canDrawOverlays(this)) {
            initContentView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_POWER:
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                return true;
        }
        return false;
    }

    /**
     * Left empty, so Back does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }



}
