/*
 * Base for task executors that either stop early or launch a task's target, and that later
 * complete the task when its target is in the foreground. A subclass calls executeTask first. True
 * means the task was handled here: a detail page was shown, or the task is already complete or
 * closed. False means the task was put into the running state and the subclass should launch its
 * target. Every launch and check helper works on the one task given through setTask.
 */
package com.fennenor.traffic.fever.racing.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskActuatorManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskManager;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.presenter.TaskActuatorImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskCheck;
import com.fennenor.traffic.fever.racing.task.presenter.TaskPresenterImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.io.Serializable;

public abstract class TaskActuator implements Serializable {

    static final String TAG = "TaskActuator";

    /**
     * The task every helper works on; it stays null until setTask is called, and executeTask and
     * several helpers then return false or do nothing.
     */
    private TaskBean task;

    /**
     * Returns true when the caller should stop: isCheck is set and the manager showed a detail
     * page for the current branch, or the task is already complete or closed. Returns false for a
     * null task and also after the task has been started, so subclasses check getTask again before
     * launching.
     */
    public boolean executeTask(Activity activity, boolean isCheck) {
        if (task == null) {
            return false;
        }

        if (DLog.isDebug()) {
            String showLocationType = task.getShowLocationType();
            String enterType = task.getEnterType();
            DLog.d("Task_PeiQiPig executeTask, showLocationType:" + showLocationType + " enterType:" + enterType);
        }
        // The task is marked as executing before any early return below; only the running path at
        // the end clears the mark.
        TaskActuatorManager.getInstance().markTaskListExecute(task, true);
        if (isCheck) {
            TaskDataImpl taskData = TaskDataImpl.getInstance();
            boolean showResult = showTaskDetailPage(activity, task, taskData);
            if (showResult) {
                // A banner pop-up keeps its dialog after the detail page shows; for any other task
                // the show dialog is closed.
                boolean isBannerPop = task.isBannerPopWindow();
                if (!isBannerPop) {
                    TaskManager.getInstance().closeShowDialog(task, false);
                }

                return true;
            }
        }

        // No detail page was shown at this point, so any pending show dialog is cleared before the
        // task runs.
        TaskManager.getInstance().clearShowDialog();
        if (TaskShowLocationType.SDK_INTERSTITIAL.equals(task.getShowLocationType())) {
            ITaskManger.getInstance().setExecuteInterstitial(true);
        }
        // An already complete or closed task only preloads tasks and returns true, so the subclass
        // launches nothing.
        boolean isComplete = TaskTools.isCompleteOrCloseTask(task);
        if (isComplete) {
            if (DLog.isDebug()) {
                DLog.d("TaskActuator task is complete");
            }
            TaskPresenterImpl.getInstance().preloadTask(false);
            return true;
        }

        // The location type is captured before updateTask changes the task's state and start time.
        String locationType = task.getShowLocationType();
        // Order matters: the task is marked running and stored as today's task first. Then it is
        // saved as the executed task and handed to the actuator with its location, and only then
        // do its statistics start.
        updateTask(task);
        TaskDataImpl.getInstance().saveExecuteTask(task);
        TaskActuatorImpl.getInstance().updateTaskActuator(task, locationType);
        TaskStatistics.getInstance().start(task);
        TaskPresenterImpl.getInstance().preloadTask(false);
        TaskActuatorManager.getInstance().markTaskListExecute(task, false);
        if (DLog.isDebug()) {
            long startTaskTime = task.getStartTaskTime();
            DLog.d("TaskActuatorstart execute task, locationType:" + locationType + " startTime:" + startTaskTime);
        }
        return false;
    }

    public void checkTask(Context context) {
        // do nothing
    }

    /**
     * Sets the start time to now, except for an app task whose target is not installed on a
     * release before Android 8.0 (O), which keeps its previous start time. For example, an
     * uninstalled app task on API 25 keeps its old time, while on API 26 it gets the current time.
     * The state becomes RUNNING in every case.
     */
    private void updateTask(TaskBean task) {
        if (task == null) {
            return;
        }

        boolean isAppTask = TaskTools.isAppTask(task);
        if (isAppTask) {
            boolean isInstall = TaskTools.isInstall(task);
            if (isInstall || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                task.setStartTaskTime(System.currentTimeMillis());
            }
        } else {
            task.setStartTaskTime(System.currentTimeMillis());
        }
        task.setTaskState(TaskState.RUNNING);
        TaskDataImpl.getInstance().updateTodayTask(task);
        TaskCheck.getInstance().markTaskExecute(task);
    }

    private boolean showTaskDetailPage(Activity activity, TaskBean task, TaskDataImpl taskData) {
        if (task == null) {
            return false;
        }

        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(task);
        return TaskActuatorManager.getInstance().showTaskDetailPage(activity, task, taskBranchBean, taskData);
    }

    /**
     * Launches the package's launcher activity. Any exception from startActivity, such as no
     * matching activity, is logged and returns false.
     */
    boolean executeAppByPkg(Activity activity, String pkgName, String taskType) {
        if (DLog.isDebug()) {
            String taskId = task.getId();
            DLog.d("TaskActuator executeAppByPkg taskId:" + taskId + " pkg:" + pkgName + " taskType:" + taskType);
        }

        if (activity == null) {
            return false;
        }

        PackageManager pkgManager = activity.getPackageManager();
        if (pkgManager == null) {
            return false;
        }

        Intent launcher = pkgManager.getLaunchIntentForPackage(pkgName);
        try {
            activity.startActivity(launcher);
            return true;
        } catch (Exception e) {
            DLog.e(e);
        }
        return false;
    }

    /**
     * Forwards to the manager with the held task, and returns false when no task is set.
     */
    boolean executeAppByPkgUri(Activity activity, Uri uri, String pkg, String taskType) {
        if (task != null) {
            return TaskActuatorManager.getInstance().executeAppByPkgUri(activity, task, uri, pkg, taskType);
        }
        return false;
    }

    boolean executeAppByComponentName(Activity activity, Uri uri, String pkg, String taskType) {

        return task != null && TaskActuatorManager.getInstance().executeAppByComponentName(activity, task, uri, pkg, taskType);
    }

    /**
     * Builds the link from the content's web URL with TaskTools.linkAppUri and opens it in the
     * browser the content names. A parse or launch exception leaves the result false. The
     * openBrowser statistic is recorded only on success, so callers can fall back to
     * executeBySystemBrowser.
     */
    boolean executeByBrowser(Activity activity, TaskContentBean taskContent, String taskType) {
        if (taskContent == null) {
            return false;
        }

        String browser = taskContent.getBrowser();
        if (DLog.isDebug()) {
            DLog.d("TaskActuatorbrowser name:" + browser);
        }

        String uri = TaskTools.linkAppUri(activity, taskContent, taskContent.getWebUrl(), false);
        boolean open = false;

        try {
            Uri uriObj = Uri.parse(uri);
            open = TaskActuatorManager.getInstance().executeByBrowser(activity, task, uriObj, browser, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (open) {
            TaskStatistics.getInstance().openBrowser(task);
            return true;
        }
        return false;
    }

    /**
     * This is the last fallback, and it returns without any statistic when no system browser
     * package is found. The package is stored on the task so that checkBrowser can later test
     * whether that browser is in the foreground. Because the launch exception is caught, the task
     * is still saved and passed to the actuator after a failed launch.
     */
    void executeBySystemBrowser(Activity activity, TaskContentBean taskContent, String taskType) {
        if (taskContent == null || task == null) {
            return;
        }

        String uri = TaskTools.linkAppUri(activity, taskContent, taskContent.getWebUrl(), false);
        Uri uriObj = null;

        try {
            uriObj = Uri.parse(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String browserPkg = TaskTools.getSystemBrowserPkg(activity);
        if (TextUtils.isEmpty(browserPkg)) {
            return;
        }
        task.setOpenBrowserPkg(browserPkg);
        TaskStatistics.getInstance().openSystemBrowser(task);
        try {
            TaskActuatorManager.getInstance().executeAppByComponentName(activity, task, uriObj, browserPkg, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TaskDataImpl.getInstance().saveExecuteTask(task);
        TaskActuatorImpl.getInstance().updateTaskActuator(task, task.getShowLocationType());

    }

    boolean executeByWebView(Activity activity, TaskContentBean content, String taskType) {
        return TaskActuatorManager.getInstance().executeByWebView(activity, task, content, taskType);
    }

    /**
     * Returns the held task, null included; a null task is only logged in debug builds.
     */
    public TaskBean getTask() {
        if (task == null) {
            if (DLog.isDebug()) {
                DLog.d("TaskActuator task is null");
            }
        }

        return task;
    }

    public void setTask(TaskBean task) {
        this.task = task;
    }

    /**
     * True on API 24 (Android 7.0) and later, where the foreground checks are skipped. For
     * example, API 23 gives false and the checks run.
     */
    boolean checkHighVersion() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * Completes the task only when its target is installed, the target package is in the
     * foreground, and the task is not verified by the app itself.
     */
    void checkTargetApp(Context context) {
        if (context == null) {
            return;
        }

        boolean isInstall = TaskTools.isInstall(task);
        if (isInstall) {
            String pkg = TaskTools.getTaskPkg(task);
            boolean onForeground = TaskTools.isAppOnForeground(context, pkg);
            if (onForeground) {
                boolean verificationByApp = TaskTools.isVerificationByApp(task);
                if (!verificationByApp) {
                    TaskManager.getInstance().completeTask(getTask());
                }
            }
        }
    }

    /**
     * Returns true whenever the recorded browser package is in the foreground, which makes
     * commonCheck stop there. The task is completed here only when it is not verified by the app.
     */
    private boolean checkBrowser(Context context, TaskBean task) {
        if (task == null) {
            return false;
        }

        String pkg = task.getOpenBrowserPkg();
        if (DLog.isDebug()) {
            DLog.d("check browser pkgName:" + pkg);
        }
        boolean isOpen = TaskTools.isAppOnForeground(context, pkg);
        if (isOpen) {
            boolean verificationByApp = TaskTools.isVerificationByApp(task);
            if (verificationByApp) {
                return true;
            }
            TaskManager.getInstance().completeTask(task);
            return true;
        }

        return false;
    }

    /**
     * Acts only below API 24. The browser check runs first, and when it returns true the
     * installed-target check is skipped.
     */
    void commonCheck(Context context) {
        if (task == null) {
            return;
        }

        boolean highVersion = checkHighVersion();
        if (highVersion) {
            return;
        }

        boolean checkBrowser = checkBrowser(context, task);
        if (checkBrowser) {
            return;
        }

        checkTargetApp(context);
    }
}
