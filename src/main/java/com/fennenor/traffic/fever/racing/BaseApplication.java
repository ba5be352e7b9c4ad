/*
 * Sets up app-wide bookkeeping at start. After the parent's onCreate it registers activity
 * lifecycle callbacks, then initializes the Firebase agent and the data agent. Created activities
 * join a shared static list and leave it when destroyed, and resumes and pauses store this
 * application in AppStart.mApp. When the list empties outside a configuration change, ads get the
 * destroy lifecycle step and the process exits. exitApp finishes every tracked activity, and each
 * finish leads to a destroy callback, so the last one reaches that exit path.
 */
package com.fennenor.traffic.fever.racing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fennenor.traffic.fever.racing.data.DataAgent;
import com.zenratra.analytics.firebase.FirebaseSdkAgent;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.nads.AdManager;

import java.util.Iterator;
import java.util.LinkedList;

public class BaseApplication extends com.zenratra.core.plugin.BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        baseOncreated();
    }

    private void baseOncreated(){
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                ACTIVITY_LINKED_LIST.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // It is set on both resume and pause, so the static reference keeps pointing at
                // this application.
                AppStart.mApp = BaseApplication.this;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppStart.mApp = BaseApplication.this;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITY_LINKED_LIST.remove(activity);
                // The last activity is gone, and not for a recreation after a configuration
                // change. doAdLifeCycle must run first because System.exit(0) ends the process
                // and does not return.
                if (ACTIVITY_LINKED_LIST.size() == 0 && !activity.isChangingConfigurations()) {
                    AdManager.getInstance().doAdLifeCycle(AdManager.LIFECYCLE_DESTROY);
                    System.exit(0);
                }
            }
        });

        FirebaseSdkAgent.init();
        DataAgent.initInApplication();
    }

    /**
     * The list is static, shared, and kept in creation order, and it is changed only from the
     * lifecycle callbacks above.
     */
    public static final LinkedList<Activity> ACTIVITY_LINKED_LIST = new LinkedList<>();

    public static void exitApp() {
        Iterator<Activity> it = ACTIVITY_LINKED_LIST.iterator();
        while (it.hasNext()) {
            // Calling finish does not remove the activity here, because removal happens later in
            // onActivityDestroyed, so the list is not changed while this iterator walks it.
            it.next().finish();
        }
    }

}
