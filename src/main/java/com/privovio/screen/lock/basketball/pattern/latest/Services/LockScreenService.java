package com.privovio.screen.lock.basketball.pattern.latest.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import com.privovio.screen.lock.basketball.pattern.latest.R;
import com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities.LockScreenActivity;
import com.privovio.screen.lock.basketball.pattern.latest.Utilz.Utils;

/**
 * Foreground service that brings up LockScreenActivity when the screen goes off, closes it while
 * the phone rings and brings it back when the call ends.
 */
public class LockScreenService extends Service {
    private static final String CHANNEL_ID = "lock_screen_service";
    private static final int NOTIFICATION_ID = 1;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                String patternCode = getSharedPreferences(Utils.PREFS_NAME, MODE_PRIVATE).getString("pattern_code", "");
                if (!patternCode.equals("") && !Utils.getIsLockActivated(context)) {
                    startLockScreen();
                }
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && Utils.getIsLockActivated(context)) {
                Utils.setIsLockClosedForCall(true, context);
                sendBroadcast(new Intent(LockScreenActivity.ACTION_COMMAND).putExtra("command", 0).setPackage(getPackageName()));
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && Utils.getIsLockClosedForCall(context)) {
                startLockScreen();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(getString(R.string.message_screen_lock_activated))
                .build());

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startLockScreen() {
        startActivity(new Intent(this, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
