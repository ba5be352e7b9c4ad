/*
 * Checks that BaseAgent.updateInfo fetches the config from StudioServer, caches it together with
 * its fetch time in seconds, and calls the callback. Constant.isLoadComplete must be raised only
 * after that callback has run.
 */
package com.fennenor.traffic.fever.racing.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenratra.core.plugin.InfoUpdateCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StudioServer;

@RunWith(RobolectricTestRunner.class)
public class BaseAgentTest {
    @BeforeClass
    public static void server() throws Exception {
        StudioServer.start();
    }

    @Test
    public void updateInfoCachesTheConfigWithItsTimeInSeconds() throws Exception {
        final CountDownLatch called = new CountDownLatch(1);
        // An array so that the anonymous callback can write to it; it records the flag as it stood
        // during the callback.
        final boolean[] loadedBeforeHandedOn = {true};
        // Reset so that the test sees the flag rise during this call, not left over from an
        // earlier one.
        Constant.isLoadComplete = false;
        BaseAgent.updateInfo(new InfoUpdateCallback() {
            @Override
            public void onCall() {
                loadedBeforeHandedOn[0] = Constant.isLoadComplete;
                called.countDown();
            }
        });
        assertTrue(called.await(20, TimeUnit.SECONDS));
        assertTrue(AppStart.cache.getString("last_app_cfg").startsWith("{\"cfg\""));
        // Compared in seconds with a 5 s tolerance, so a value stored in milliseconds would fail.
        assertEquals(System.currentTimeMillis() / 1000, AppStart.cache.getLong("update_data_time"), 5);
        assertFalse("the flag waits for the callback", loadedBeforeHandedOn[0]);
        // Polls up to 100 × 50 ms = 5 s for the flag to be set after the callback returns.
        for (int t = 0; t < 100 && !Constant.isLoadComplete; t++) Thread.sleep(50);
        assertTrue(Constant.isLoadComplete);
    }
}
