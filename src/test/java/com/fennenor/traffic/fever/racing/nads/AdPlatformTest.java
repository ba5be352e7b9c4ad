/*
 * Checks AdPlatform.isPlatformSdkIn. With no LOAD_ADS_PLATFORM list, it answers by whether the
 * platform's SDK loads; with a list, a platform must be both listed and bundled. The first answer
 * for each platform is kept for the rest of the process.
 */
package com.fennenor.traffic.fever.racing.nads;

import static com.fennenor.traffic.fever.racing.nads.AdPlatform.*;
import static org.junit.Assert.*;

import android.os.Bundle;

import com.fennenor.traffic.fever.racing.plugin.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// Smaato, Chartboost and Unity stand as bundled here (test fixtures), Vungle as bundled but failing
// to load; the other SDKs are absent.
@RunWith(RobolectricTestRunner.class)
public class AdPlatformTest {
    @Test
    public void answersByTheListOrClassPresenceOncePerProcess() {
        Bundle meta = Shadows.shadowOf(AppStart.mApp.getPackageManager()).getInternalMutablePackageInfo(AppStart.mApp.getPackageName()).applicationInfo.metaData;
        assertTrue(isPlatformSdkIn(NAME_SMAATO)); // no list: class presence
        assertFalse(isPlatformSdkIn(NAME_INMOBI));
        assertFalse(isPlatformSdkIn(NAME_VUNGLE)); // bundled, but fails to load: absent
        // NAME_DATA answers true here, with no list set.
        assertTrue(isPlatformSdkIn(NAME_DATA));

        meta.putString("LOAD_ADS_PLATFORM", "admob,chartboost,vungle");
        assertTrue(isPlatformSdkIn(NAME_CHARTBOOST));
        assertFalse(isPlatformSdkIn(NAME_UNITY)); // bundled, not listed
        assertFalse(isPlatformSdkIn(NAME_ADMOB)); // listed, not bundled
        assertTrue(isPlatformSdkIn(NAME_SMAATO)); // the first answer stays

        meta.putString("LOAD_ADS_PLATFORM", "unityads");
        // Unity stays false even though it is now listed, because its answer was fixed while it
        // was unlisted; in the same way Chartboost stays true after being dropped from the list.
        assertFalse(isPlatformSdkIn(NAME_UNITY));
        assertTrue(isPlatformSdkIn(NAME_CHARTBOOST));
        assertFalse(isPlatformSdkIn("nope"));
        // Unknown names and null answer false instead of throwing.
        assertFalse(isPlatformSdkIn(null));
    }
}
