package com.privovio.screen.lock.basketball.pattern.latest;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.CheckBox;

import com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities.MainActivity;
import com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities.NewPattern;
import com.privovio.screen.lock.basketball.pattern.latest.ScreenLockActivities.PrivacyPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {
    private static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    private Intent permissionRequest;
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity open(boolean overlayAccess, String pattern) {
        ShadowSettings.setCanDrawOverlays(overlayAccess);
        app.getSharedPreferences("love_screen_lock_pref_n", 0).edit().putString("pattern_code", pattern).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        permissionRequest = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, permissionRequest.getAction());
        return activity;
    }

    private static String nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** Answers the permission request as the system's dialog does. */
    private void answerPhoneState(MainActivity activity, int result) {
        shadowOf(activity).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void asksPhoneStateThenOpensOverlaySettingsWithoutAccess() {
        MainActivity activity = open(false, "");

        answerPhoneState(activity, PackageManager.PERMISSION_GRANTED);

        assertEquals(app.getString(R.string.permission_read_phone_call_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted(activity));
    }

    @Test
    public void phoneStateAlreadyGivenGoesStraightToOverlaySettings() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted(activity));
    }

    @Test
    public void deniedPhoneStateStillGoesToPrivacyPolicyWithAccessAndNoPattern() {
        MainActivity activity = open(true, "");

        answerPhoneState(activity, PackageManager.PERMISSION_DENIED);

        assertEquals(app.getString(R.string.permission_read_phone_call_not_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(PrivacyPolicy.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAccessAndPatternStaysOnSetupScreen() {
        MainActivity activity = open(true, "1236");

        answerPhoneState(activity, PackageManager.PERMISSION_GRANTED);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backFromOverlaySettings() {
        MainActivity withoutPattern = open(true, "");
        shadowOf(withoutPattern).callOnActivityResult(111, 0, null);
        assertEquals(PrivacyPolicy.class.getName(), nextStarted(withoutPattern));

        MainActivity withPattern = open(true, "1236");
        answerPhoneState(withPattern, PackageManager.PERMISSION_DENIED);
        shadowOf(withPattern).callOnActivityResult(111, 0, null);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(withPattern));
    }

    @Test
    public void setPatternFirstTapTriesAdThenLeadsOn() {
        MainActivity noPattern = open(true, "");
        noPattern.findViewById(R.id.set_pattern).performClick();
        assertNull(shadowOf(noPattern).getNextStartedActivity());
        noPattern.findViewById(R.id.set_pattern).performClick();
        assertEquals(PrivacyPolicy.class.getName(), nextStarted(noPattern));

        MainActivity withPattern = open(true, "1236");
        withPattern.findViewById(R.id.set_pattern).performClick();
        withPattern.findViewById(R.id.set_pattern).performClick();
        assertEquals(NewPattern.class.getName(), nextStarted(withPattern));
    }

    @Test
    public void setPatternWithoutAccessOnlyToasts() {
        MainActivity activity = open(false, "1236");

        activity.findViewById(R.id.set_pattern).performClick();
        activity.findViewById(R.id.set_pattern).performClick();

        assertEquals(app.getString(R.string.message_screen_lock_not_activated), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void activateButton() {
        MainActivity allowed = open(true, "1236");
        allowed.findViewById(R.id.btn_activate_lock).performClick();
        assertEquals(app.getString(R.string.message_screen_lock_activated), ShadowToast.getTextOfLatestToast());

        MainActivity refused = open(false, "1236");
        refused.findViewById(R.id.btn_activate_lock).performClick();
        assertEquals(app.getString(R.string.message_screen_lock_not_activated), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted(refused));
    }

    @Test
    public void vibrationCheckboxIsStoredAndShownAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CheckBox checkBox = controller.get().findViewById(R.id.is_my_vibration);
        assertTrue(checkBox.isChecked());

        checkBox.setChecked(false);
        controller.pause().stop().destroy();
        checkBox = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.is_my_vibration);
        assertFalse(checkBox.isChecked());

        checkBox.setChecked(true);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        checkBox = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.is_my_vibration);
        assertTrue(checkBox.isChecked());
    }

    @Test
    public void adsAreRequestedAndNotFilled() {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(ShadowLog.getLogsForTag("##########").stream().anyMatch(log -> log.msg.startsWith("No ad was filled")));
    }
}
