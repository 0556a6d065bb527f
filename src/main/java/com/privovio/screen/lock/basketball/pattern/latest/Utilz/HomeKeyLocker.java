package com.privovio.screen.lock.basketball.pattern.latest.Utilz;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Holds a transparent, untouchable overlay window over the screen while a lock overlay is up.
 * Calling lock or unlock again does nothing.
 */
public class HomeKeyLocker {
    private WindowManager windowManager;
    private View overlayView;

    public void lock(Activity activity) {
        if (overlayView != null) {
            return;
        }
        int type = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        View view = new View(activity);
        windowManager.addView(view, params);
        overlayView = view;
    }

    public void unlock() {
        if (overlayView == null) {
            return;
        }
        View view = overlayView;
        overlayView = null;
        windowManager.removeView(view);
    }
}
