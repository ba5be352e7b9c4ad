/*
 * Checks that the application's startup, which Robolectric runs before each test, has filled the
 * static state other classes read: the app reference, a cache, a handler, the server domain and
 * the resource folder.
 */
package com.zenratra.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.plugin.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    @Test
    public void onCreateSetsSharedStateBeforeTheAppGoesOn() {
        assertSame(RuntimeEnvironment.getApplication(), AppStart.mApp);
        assertNotNull(AppStart.cache);
        assertNotNull(BaseAgent.HANDLER);
        assertEquals("127.0.0.1:8443", Constant.currentDomain);
        // The files directory must end in a slash, so /x/files is expected as /x/files/.
        assertEquals(AppStart.mApp.getFilesDir().getAbsolutePath() + "/", Constant.publicResourceDir);
    }
}
