/*
 * Initializes Firebase by reflection, so nothing depends on the library at compile time.
 * AppStart.mApp, set in BaseApplication.onCreate, is the context passed in. A missing class only
 * logs at debug level; any other failure logs at error level.
 */
package com.zenratra.analytics.firebase;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * Starts Firebase when its classes are bundled; without them it does nothing.
 */
public class FirebaseSdkAgent {
    public static void init() {
        try {
            Class.forName("com.google.firebase.FirebaseApp")
                    .getMethod("initializeApp", android.content.Context.class)
                    .invoke(null, AppStart.mApp);
        } catch (ClassNotFoundException e) {
            DLog.d("Firebase not bundled");
        } catch (Exception e) {
            DLog.e("Firebase init failed", e);
        }
    }
}
