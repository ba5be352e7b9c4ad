/*
 * Routes the broadcasts that TaskReceiver hands over to the task logic. A package-install
 * broadcast is matched against the package of the task being executed and passed to
 * TaskCheckInstall. A complete-task broadcast carrying the matching task ID stops that task's
 * statistics and may complete it through TaskManager. Both paths read the current task from
 * TaskDataImpl.queryExecuteTask, so they act only on that one task, and the class keeps no state
 * beyond its single eager instance.
 */
package com.fennenor.traffic.fever.racing.task.service;

import android.content.Intent;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.manager.TaskManager;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskCheckInstall;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

public class ReceiverHandler {
    private static final ReceiverHandler instance = new ReceiverHandler();

    public static ReceiverHandler getInstance(){
        return instance;
    }

    /**
     * Null intents and intents with an empty or unlisted action are ignored without effect.
     */
    public void onReceive(Intent intent){
        if(intent == null)
            return;

        String action = intent.getAction();
        if(DLog.isDebug()){
            DLog.d("tom_TaskReceiver task receiver action:"+action);
        }
        if(!TextUtils.isEmpty(action)){
            switch (action){
                case Intent.ACTION_PACKAGE_ADDED:
                    handlePackageAdded(intent);
                    break;
                case "com.fennenor.traffic.fever.racing.task.action.COMPLETE_TASK":
                    handleCompleteTask(intent);
                    break;
            }
        }
    }

    /**
     * Only the task currently being executed can be completed, and a broadcast naming any other ID
     * is dropped. Even for a matching ID, statistics stop but completeTask runs only when
     * TaskTools.isVerificationByApp accepts the bean.
     */
    private void handleCompleteTask(Intent intent) {
        String taskId = intent.getStringExtra("taskId");
        if(DLog.isDebug()){
            DLog.d("complete taskId:"+taskId);
        }
        if(TextUtils.isEmpty(taskId)){
            return;
        }
        TaskBean bean = TaskDataImpl.getInstance().queryExecuteTask();
        if(bean == null){
            return;
        }
        if(taskId.equals(bean.getId())){
            bean.setStatisticRunning(false);
            if(TaskTools.isVerificationByApp(bean)){
                TaskManager.getInstance().completeTask(bean);
            }
        }
    }

    private void handlePackageAdded(Intent intent) {
        // For a package-added broadcast this is the data URI as a string, for example
        // "package:com.example.game", not the bare package name, which is why contains is used
        // below rather than equals.
        String pkgName = intent.getDataString();
        if(!TextUtils.isEmpty(pkgName)){
            TaskBean bean = TaskDataImpl.getInstance().queryExecuteTask();
            // The bean is passed on even when null; the flow continues only when getTaskPkg yields
            // a non-empty package.
            String targetId = TaskTools.getTaskPkg(bean);
            if(DLog.isDebug()){
                DLog.d("task targetId:"+targetId+" install pkgName:"+pkgName);
            }
            if(!TextUtils.isEmpty(targetId)){
                // This is a substring match, so a target of "com.example" would also match an
                // install of "com.example.game".
                if(pkgName.contains(targetId)){
                    TaskCheckInstall.getInstance().checkAppInstall(bean, targetId);
                }
            }
        }
    }

}
