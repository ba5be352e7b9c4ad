/*
 * Broadcast receiver registered at runtime in the application context for package installs and the
 * complete-task action. Each broadcast it receives goes to ReceiverHandler unless the task system
 * is switched off.
 */
package com.fennenor.traffic.fever.racing.task.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fennenor.traffic.fever.racing.task.util.TaskTools;

public class TaskReceiver extends BroadcastReceiver {
    /**
     * Holds the application context from the last registration; comparing against it turns repeat
     * calls from any activity or service of the same application into a no-op.
     */
    private static Context registeredIn;

    /**
     * Registers for app installs and task-complete reports in the application context, once per
     * application: a receiver in the manifest no longer gets these broadcasts.
     */
    public static synchronized void register(Context context) {
        Context app = context.getApplicationContext();
        if (app == registeredIn) {
            return;
        }
        registeredIn = app;
        TaskReceiver receiver = new TaskReceiver();
        IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED is sent with a package: data URI, and a filter without this scheme
        // would never match it.
        added.addDataScheme("package");
        IntentFilter complete = new IntentFilter("com.fennenor.traffic.fever.racing.task.action.COMPLETE_TASK");
        // From API 33 a runtime receiver must declare whether other apps may reach it;
        // RECEIVER_EXPORTED lets the complete-task action arrive from other apps as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, added, Context.RECEIVER_EXPORTED);
            app.registerReceiver(receiver, complete, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, added);
            app.registerReceiver(receiver, complete);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check runs on every broadcast rather than once at registration, so turning the task
        // system off later takes effect without unregistering.
        if(!TaskTools.isOpenTaskSystem())
            return;
        ReceiverHandler.getInstance().onReceive(intent);
    }
}
