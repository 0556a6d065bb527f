/*
 * Shows the policy layout as a full-screen overlay window with the home key locked, using the same
 * window-type choice and flags as NewPattern. Pressing go_next starts LockScreenActivity, and
 * finishMyActivity unlocks the home key and removes the overlay before finishing. onDestroy
 * repeats that cleanup for other exits. initContentView has no surrounding catch, so an exception
 * from addView propagates out of onCreate.
 */
package com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.privovio.screen.lock.basketball.pattern.latest.R;
import com.privovio.screen.lock.basketball.pattern.latest.Utilz.HomeKeyLocker;

public class PrivacyPolicy extends AppCompatActivity {
    private static final int LayoutParamFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    /**
     * Static and created in onCreate; each lock and unlock is wrapped in its own catch, so a
     * failed construction only turns home-key locking off.
     */
    private static HomeKeyLocker homeKeyLocker;
    private View layoutView;
    private LayoutInflater inflater;
    private Button go_next;
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            homeKeyLocker = new HomeKeyLocker();
        } catch (Exception ex) {

        }

        // This activity never sets a content view; the only visible UI is the overlay added in
        // initContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initContentView();
    }


    public void initContentView() {
        // API 25 and below use TYPE_SYSTEM_ALERT, and 26 and up use TYPE_APPLICATION_OVERLAY; both
        // need overlay permission.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, LayoutParamFlags, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, LayoutParamFlags, PixelFormat.TRANSLUCENT);
        }
        params.gravity = Gravity.START | Gravity.TOP;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(this);
        layoutView = inflater.inflate(R.layout.policy_dialog_layout, null);
        windowManager.addView(layoutView, params);

        try {
            // Locked only after the overlay is attached, and released in finishMyActivity or
            // onDestroy.
            homeKeyLocker.lock(this);
        } catch (Exception ex) {

        }

        go_next = layoutView.findViewById(R.id.go_next);
        go_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LockScreenActivity is started before the overlay is removed in finishMyActivity.
                Intent intent = new Intent(PrivacyPolicy.this, LockScreenActivity.class);
                startActivity(intent);
                finishMyActivity();
            }
        });
    }

    /**
     * Each cleanup step is guarded separately, so a failed unlock still removes the view. The
     * later onDestroy repeats both steps, and its second removal fails quietly inside the catch.
     */
    public void finishMyActivity() {
        try {
            homeKeyLocker.unlock();
        } catch (Exception ex) {

        }

        try {
            windowManager.removeViewImmediate(layoutView);
        } catch (Exception ex) {

        }

        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Back or a rotation destroys the activity without go_next, so the overlay goes here too.
     */
    @Override
    protected void onDestroy() {
        try {
            homeKeyLocker.unlock();
        } catch (Exception ex) {

        }

        try {
            windowManager.removeViewImmediate(layoutView);
        } catch (Exception ex) {

        }
        super.onDestroy();
    }
}
