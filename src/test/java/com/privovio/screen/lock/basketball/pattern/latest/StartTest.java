/*
 * Robolectric tests of the startApplication launch activity. With no saved pattern it must only
 * open MainActivity and finish. With a pattern code stored in the app preferences it must also
 * start LockScreenService.
 */
package com.privovio.screen.lock.basketball.pattern.latest;

import android.app.Application;
import android.content.Intent;

import com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities.MainActivity;
import com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities.startApplication;
import com.privovio.screen.lock.basketball.pattern.latest.Services.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Robolectric gives each test a fresh application, so the preference written in one test does
     * not reach the other.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutPatternOpensMainActivityOnly() {
        startApplication activity = Robolectric.buildActivity(startApplication.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Null means no service was queued, so without a pattern the lock service must not start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withPatternStartsLockServiceThenMainActivity() {
        // The preference is committed synchronously before the activity is built, because setup()
        // runs its creation at once; mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("love_screen_lock_pref_n", 0).edit().putString("pattern_code", "1236").commit();

        startApplication activity = Robolectric.buildActivity(startApplication.class).setup().get();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
