package com.privovio.screen.lock.basketball.pattern.latest;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AddressLoggerTest {
    @Test
    public void logsBothAddressesEncrypted() {
        Robolectric.buildActivity(MainActivity.class).setup();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("zxc");
        assertEquals(2, logs.size());
        for (ShadowLog.LogItem log : logs) {
            assertFalse(log.msg.contains("example"));
            // AES output: a 16-byte IV and whole 16-byte blocks.
            assertEquals(0, Base64.decode(log.msg, Base64.NO_WRAP).length % 16);
        }
    }
}
