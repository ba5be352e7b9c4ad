/*
 * Carries out tasks for the user. It shows a task's rule popup or detail page, and opens the
 * task's target through a named app, an installed browser or the in-app TaskBrowser. It also holds
 * plain status flags on one shared instance, which other task code sets and reads.
 * markTaskListExecute sets the execute flags according to the task's show-location type. Each
 * launch method returns whether an activity was started. The browser and web-view launches also
 * record the package used and save the task through TaskDataImpl and TaskActuatorImpl.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.model.TaskBaseDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.presenter.TaskActuatorImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.task.view.TaskBrowser;
import com.fennenor.traffic.fever.racing.task.view.WebActivity;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.util.List;

public class TaskActuatorManager {

    private static final TaskActuatorManager instance = new TaskActuatorManager();


    /**
     * Set to true when the banner rule popup is shown; nothing in this class sets it back to
     * false.
     */
    private boolean showBannerRule = false;

    /**
     * Set to true just before a detail page opens; nothing here clears it.
     */
    private boolean showDetailIng = false;

    /**
     * Starts empty; markTaskListExecute sets it to null for banner tasks.
     */
    private String showBannerId = "";

    /**
     * Set by markTaskListExecute for interstitial, pop-window and banner tasks unless the call
     * comes from ad initialisation.
     */
    private boolean executeSingleTask = false;

    private boolean executeTaskList = false;

    private boolean executeNativeSingleTask = false;

    /**
     * Set back to false just before a new WebActivity is launched for a detail page.
     */
    private boolean destroy = false;

    private TaskActuatorManager() {
    }

    public static TaskActuatorManager getInstance() {
        return instance;
    }

    public boolean isShowBannerRule() {
        return showBannerRule;
    }

    public void setShowBannerRule(boolean showBannerRule) {
        this.showBannerRule = showBannerRule;
    }

    public boolean isShowDetailIng() {
        return showDetailIng;
    }

    public void setShowDetailIng(boolean showDetailIng) {
        this.showDetailIng = showDetailIng;
    }

    public String getShowBannerId() {
        return showBannerId;
    }

    public void setShowBannerId(String showBannerId) {
        this.showBannerId = showBannerId;
    }

    public boolean isExecuteSingleTask() {
        return executeSingleTask;
    }

    public void setExecuteSingleTask(boolean executeSingleTask) {
        this.executeSingleTask = executeSingleTask;
    }

    public boolean isExecuteTaskList() {
        return executeTaskList;
    }

    public void setExecuteTaskList(boolean executeTaskList) {
        this.executeTaskList = executeTaskList;
    }

    public boolean isExecuteNativeSingleTask() {
        return executeNativeSingleTask;
    }

    public void setExecuteNativeSingleTask(boolean executeNativeSingleTask) {
        this.executeNativeSingleTask = executeNativeSingleTask;
    }


    public boolean isDestroy() {
        return destroy;
    }

    public void setDestroy(boolean destroy) {
        this.destroy = destroy;
    }

    /**
     * The rule check takes priority. When isShowRule is true, the detail page is never considered,
     * even if the rule path returns false. taskBean and taskBranchBean must be non-null, since
     * both are dereferenced before any check.
     */
    public boolean showTaskDetailPage(Activity activity, TaskBean taskBean, TaskBranchBean taskBranchBean, TaskDataImpl dataImpl) {
        if (activity == null) {
            return false;
        }

        if (taskBranchBean.isShowRule()) {
            String showLocationType = taskBean.getShowLocationType();
            if (TaskShowLocationType.LIST.equals(showLocationType)) {

                return showListTask(activity, taskBean, taskBranchBean, dataImpl);

            } else if (TaskShowLocationType.SDK_BANNER.equals(showLocationType)) {
                // This is a one-shot suppression: a set flag is cleared and nothing is shown this
                // time, so the next call opens the popup.
                if (taskBean.isBannerPopWindow()) {
                    taskBean.setBannerPopWindow(false);
                    return false;
                }
                setShowBannerRule(true);
                TaskContentBean taskContent = taskBean.getTaskContent();
                TaskManager.getInstance().showPopWindow(activity, taskContent.getTaskType(), taskBean.getEnterType(), showLocationType, taskBean);
                return true;

            }
            return false;
        }


        if (taskBranchBean.isShowDetail()) {
            if (!TextUtils.isEmpty(taskBranchBean.getDetailCopy())) {
                // Only a branch with detail copy updates today's task, and it uses the shared
                // TaskDataImpl rather than the dataImpl argument.
                TaskDataImpl.getInstance().updateTodayTask(taskBean);
            }
            showDetailPage(activity, taskBean, taskBranchBean);
            return true;
        }

        return false;
    }

    /**
     * Succeeds only for a branch verified by app whose target id equals this app's own package
     * name. It then refreshes the task list when already inside WebActivity, marks the task
     * RUNNING and saves it. Every other case returns false without changes.
     */
    private boolean showListTask(Activity activity, TaskBean taskBean, TaskBranchBean taskBranchBean, TaskDataImpl dataImpl) {

        //base task app的验证
        if (taskBranchBean.isVerificationByApp()) {
            String targetId = taskBean.getTaskContent().getTargetId();
            String packageName = AppStart.mApp.getPackageName();
            if (!TextUtils.isEmpty(targetId) && targetId.equals(packageName)) {

                if (activity != null && activity instanceof WebActivity) {
                    ((WebActivity) activity).showTaskList();
                }

                taskBean.setTaskState(TaskState.RUNNING);
                dataImpl.updateTodayTask(taskBean);
                return true;
            }
        }
        return false;
    }


    private void showDetailPage(Activity activity, TaskBean taskBean, TaskBranchBean taskBranchBean) {
        if (activity == null ||
                taskBean == null ||
                taskBranchBean == null) {
            return;
        }

        setShowDetailIng(true);
        String showLocationType = taskBean.getShowLocationType();
        // The location type is saved under its own key as well as being passed in the intent
        // below.
        TaskBaseDataImpl.getInstance().saveData(TaskConstant.DETAIL_LOCATION_TYPE_KEY, showLocationType);

        // An open WebActivity is reused to show the detail. Any other activity starts a new
        // WebActivity flagged with TASK_DETAIL_KEY; a failure to start is printed and swallowed.
        if (activity instanceof WebActivity) {
            ((WebActivity) activity).showDetailPage(taskBean, taskBranchBean);
        } else {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra(TaskConstant.TASK_DETAIL_KEY, true);
            setDestroy(false);
            intent.putExtra(TaskConstant.LOCATION_TYPE_KEY, showLocationType);

            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /*根据包名和url执行*/
    public Boolean executeAppByPkgUri(Activity activity, TaskBean taskBean, Uri taskUri, String targetId, String taskType) {

        if (DLog.isDebug()) {
            DLog.d("TaskActuatorManager executeAppByPkgUri taskId:" + taskBean.getId() + " pkg:" + targetId + " uri:" + taskUri + " taskType:" + taskType);
        }

        Intent i = new Intent(Intent.ACTION_VIEW, taskUri);
        i.setPackage(targetId);
        putReferrer(i, taskBean, taskType);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            activity.startActivity(i);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Adds a referrer only for FOLLOW tasks that have one set. API 22 and up use
     * EXTRA_REFERRER_NAME, API 17 to 21 use EXTRA_REFERRER, and older versions get nothing.
     */
    private void putReferrer(Intent i, TaskBean taskBean, String taskType) {

        if (TaskConstant.TaskType.FOLLOW.equals(taskType) && taskBean.isSetReferrer()) {
            String referrer = taskBean.getReferrer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                i.putExtra(Intent.EXTRA_REFERRER_NAME, referrer);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                i.putExtra(Intent.EXTRA_REFERRER, referrer);
            }
        }
    }

    /*根据pkg和url 直接启动目标应用的activity*/
    public boolean executeAppByComponentName(Activity activity, TaskBean taskBean, Uri taskUri, String targetId, String taskType) {
        if (DLog.isDebug()) {
            DLog.d("TaskActuatorManager executeAppByComponentName taskId:" + taskBean.getId() + " pkg:" + targetId + " uri:" + taskUri + " taskType:" + taskType);
        }

        if (activity == null) {
            return false;
        }

        PackageManager pm = activity.getPackageManager();
        if (pm == null) {
            return false;
        }

        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(targetId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(e);
            return false;
        }
        if (pi == null) {
            return false;
        }

        Intent queryLauncherIntent = new Intent(Intent.ACTION_MAIN, null);
        queryLauncherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        queryLauncherIntent.setPackage(pi.packageName);
        List<ResolveInfo> res = pm.queryIntentActivities(queryLauncherIntent, 0);
        if (res == null || res.size() == 0) {
            return false;
        }

        for (ResolveInfo ri : res) {
            if (ri == null) {
                continue;
            }

            ActivityInfo info = ri.activityInfo;
            String pkg = info.packageName;
            String cls = info.name;

            final Intent i = new Intent(Intent.ACTION_VIEW, taskUri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TaskContentBean taskContent = taskBean.getTaskContent();
            // The referrer decision uses the task content's type, not the taskType argument.
            putReferrer(i, taskBean, taskContent.getTaskType());
            i.setComponent(new ComponentName(pkg, cls));

            try {
                activity.startActivity(i);
                return true;
            } catch (Exception e) {
                DLog.e(e);
                // Stops after the first failed start, so later launcher entries are not tried.
                break;
            }


        }


        return false;
    }

    /*打开浏览器*/
    public boolean executeByBrowser(Activity activity, TaskBean taskBean, Uri taskUri, String targetId, String taskType) {

        List<String> browserPkg = TaskTools.getBrowserPkg(targetId);
        if (browserPkg == null || browserPkg.size() <= 0) {
            return false;
        }

        for (String browserName : browserPkg) {

            boolean isInstall = TaskTools.isInstall(browserName);
            if (!isInstall) {
                continue;
            }

            if (DLog.isDebug()) {
                DLog.d("open browser,browserName:" + browserName);
            }

            boolean opened = executeAppByPkgUri(activity, taskBean, taskUri, browserName, taskType);
            taskBean.setOpenBrowserPkg(browserName);
            TaskDataImpl.getInstance().saveExecuteTask(taskBean);
            TaskActuatorImpl.getInstance().updateTaskActuator(taskBean, taskBean.getShowLocationType());
            return opened;
        }

        return false;
    }


    /*通过自身的集成的浏览器去实现*/
    public boolean executeByWebView(Activity activity, TaskBean taskBean, TaskContentBean taskContentBean, String taskType) {

        if (activity == null || taskBean == null || taskContentBean == null || AppStart.mApp == null) {
            return false;
        }

        boolean isRunByWebView = taskContentBean.isRunByWebView();
        if (!isRunByWebView) {
            return false;
        }

        String webUrl = taskContentBean.getWebUrl();

        String linkAppUri = TaskTools.linkAppUri(activity, taskContentBean, webUrl, false);
        if (DLog.isDebug()) {
            DLog.d("TaskActuatorManager executeByWebView：taskId:" + taskBean.getId() + " taskType:" + taskType + " link:" + linkAppUri);
        }
        Intent i = new Intent(activity, TaskBrowser.class);
        i.putExtra(TaskConstant.WEB_URL_KEY, linkAppUri);
        i.putExtra(TaskConstant.LOCATION_TYPE_KEY, taskBean.getShowLocationType());

        boolean opened = false;
        try {
            activity.startActivity(i);
            opened = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a successful start records this app's own package as the opening browser, reports
        // openWeb statistics and saves the task.
        if (opened) {
            String packageName = AppStart.mApp.getPackageName();
            taskBean.setOpenBrowserPkg(packageName);

            TaskStatistics.getInstance().openWeb(taskBean);

            TaskDataImpl.getInstance().saveExecuteTask(taskBean);
            TaskActuatorImpl.getInstance().updateTaskActuator(taskBean, taskBean.getShowLocationType());
        }

        return opened;
    }


    /**
     * Maps the show location to a flag: LIST sets executeTaskList, SDK_INTERSTITIAL and POP_WINDOW
     * set executeSingleTask, SDK_BANNER also clears showBannerId, and SDK_NATIVE sets
     * executeNativeSingleTask. When isInitAds is true nothing changes, and flags are only ever set
     * to true here.
     */
    public void markTaskListExecute(TaskBean taskBean, boolean isInitAds) {
        if (taskBean == null) {
            return;
        }

        String showLocationType = taskBean.getShowLocationType();
        // The show-location type must not be null, because a switch on a null String throws
        // NullPointerException. Unknown types fall to default and change nothing.
        switch (showLocationType) {
            case TaskShowLocationType.LIST: {
                if (!isInitAds) {
                    setExecuteTaskList(true);
                }
            }
            break;
            case TaskShowLocationType.SDK_INTERSTITIAL:
            case TaskShowLocationType.POP_WINDOW: {
                if (!isInitAds) {
                    setExecuteSingleTask(true);
                }
            }
            break;
            case TaskShowLocationType.SDK_BANNER: {
                if (!isInitAds) {
                    setShowBannerId(null);
                    setExecuteSingleTask(true);
                }
            }
            break;
            case TaskShowLocationType.SDK_NATIVE: {
                if (!isInitAds) {
                    setExecuteNativeSingleTask(true);
                }
            }
            break;
            default:
                break;
        }

    }
}
