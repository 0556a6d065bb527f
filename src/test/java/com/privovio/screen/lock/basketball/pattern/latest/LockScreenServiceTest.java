package com.privovio.screen.lock.basketball.pattern.latest;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities.LockScreenActivity;
import com.privovio.screen.lock.basketball.pattern.latest.Services.LockScreenService;
import com.privovio.screen.lock.basketball.pattern.latest.Utilz.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startService() {
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void phoneState(String state) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffBringsUpLockOnceWhenPatternIsSaved() {
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextStarted());

        app.getSharedPreferences("love_screen_lock_pref_n", 0).edit().putString("pattern_code", "1236").commit();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent lock = nextStarted();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());

        Robolectric.buildActivity(LockScreenActivity.class, lock).setup();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextStarted());
    }

    @Test
    public void ringingClosesLockAndIdleBringsItBack() {
        app.getSharedPreferences("love_screen_lock_pref_n", 0).edit().putString("pattern_code", "1236").commit();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(lock.isFinishing());
        assertTrue(Utils.getIsLockClosedForCall(app));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(LockScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
