/*
 * Checks that a token refresh logs a fixed message under the custom_message tag and that no log
 * line contains the token, which FirebaseInstanceId holds fixed for the process, so the test reads
 * the same value the service saw.
 */
package com.velvinia.bachonkinazmain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void tokenRefreshLogsWithoutTheToken() {
        // setupService runs the service's creation lifecycle; the refresh callback is then called
        // directly.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

        assertEquals("Refreshed token received", ShadowLog.getLogsForTag("custom_message").get(0).msg);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(token)));
    }
}
