package com.privovio.screen.lock.basketball.pattern.latest.Utilz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's start-up hook and the lock's state flags, kept in the same preferences file as the
 * saved pattern.
 */
public class Utils {
    public static final String PREFS_NAME = "love_screen_lock_pref_n";

    /**
     * Runs the callback once, on the caller's (main) thread.
     */
    public static void init(Context context, Runnable callback) {
        callback.run();
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getIsLockActivated(Context context) {
        return settings(context).getBoolean("is_lock_activated", false);
    }

    public static void setIsLockActivated(boolean isActivated, Context context) {
        settings(context).edit().putBoolean("is_lock_activated", isActivated).apply();
    }

    public static boolean getIsLockClosedForCall(Context context) {
        return settings(context).getBoolean("is_lock_closed_for_call", false);
    }

    public static void setIsLockClosedForCall(boolean isClosed, Context context) {
        settings(context).edit().putBoolean("is_lock_closed_for_call", isClosed).apply();
    }

    /**
     * Vibration is on until the user turns it off.
     */
    public static boolean getIsVibrationActive(Context context) {
        return settings(context).getBoolean("is_vibration_active", true);
    }

    public static void setIsVibrationActive(boolean isActive, Context context) {
        settings(context).edit().putBoolean("is_vibration_active", isActive).apply();
    }
}
