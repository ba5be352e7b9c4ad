/*
 * Static entry point the game uses to reach the task system, delegating to singleton managers and
 * presenters. Most queries and the lifecycle hooks first check TaskTools.isOpenTaskSystem and
 * return early or false when it is off; the show and setter methods do not check it. Every
 * availability query goes through hasData(int, boolean, String), which parses control messages and
 * asks ITaskManger. The banner query also refuses while other task UI is busy. The static
 * showHomeInter flag links showTaskInterstitialView to the next banner query, and onRestart,
 * selfOnResume and onDestroy reset the shared flags.
 */
package com.fennenor.traffic.fever.racing.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.fennenor.traffic.fever.racing.plugin.TaskActiveListener;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskActuatorManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskHasManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskParseManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskStatisticsManager;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.presenter.OfferModule;
import com.fennenor.traffic.fever.racing.task.presenter.TaskCheck;
import com.fennenor.traffic.fever.racing.task.presenter.TaskPresenterImpl;
import com.fennenor.traffic.fever.racing.task.service.TaskReceiver;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.task.view.TaskShowMsg;
import com.fennenor.traffic.fever.racing.utils.DLog;

public class TaskAgent {

    /**
     * Set when an interstitial is shown for the home page; the next hasBannerTaskData call clears
     * it and returns false, so exactly one banner check after a home interstitial is refused.
     */
    private static boolean showHomeInter = false;

    /**
     * 初始化任务数据
     */
    public static void initData(Context context) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        // The receiver is registered before task data is prepared.
        TaskReceiver.register(context);

        // Clearing the saved show task and calling initTask happen in one submitted Runnable, so
        // initialization always starts with no saved show task.
        TaskPresenterImpl
                .submitTask(new Runnable() {
                    @Override
                    public void run() {
                        TaskDataImpl.getInstance().saveShowTask(null);
                        TaskPresenterImpl.getInstance().initTask();
                    }
                });
    }

    public static boolean hasData(int showLocationPriority, boolean sortRandom, String locationType) {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }
        // Control messages are parsed again on every query, before the lookup.
        TaskParseManager.getInstance().parseTaskControlMsg();
        boolean hasData = ITaskManger.getInstance().hasData(showLocationPriority, sortRandom, locationType);
        if (!hasData) {
            // A miss triggers updateTodayTask; this call still returns false, and only later
            // queries see the refreshed data.
            TaskDataImpl.getInstance().updateTodayTask();
        }
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasData + " locationType:" + locationType
                    + " serviceTaskType:" + Constant.taskType);
        }
        return hasData;
    }

    /**
     * 是否有要执行的任务
     */
    public static boolean hasData(String taskTag) {
        // The general check uses priority 0, no random sort and location ALL; the tag then counts
        // only if queryTaskList finds a task for it.
        if (!hasData(0, false, TaskShowLocationType.ALL)) {
            return false;
        }
        return null != TaskDataImpl.getInstance().queryTaskList(taskTag);
    }

    /**
     * 执行某项任务
     *
     * @param taskType   任务类型
     */
    public static void executeTask(Activity activity, String taskType,
                                   String taskId) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        // The argument order changes here: OfferModule receives taskId before taskType.
        OfferModule.executeTask(activity, taskId, taskType);
    }

    /**
     * 任务事件统计
     */
    public static void statisticalEvent(TaskEventType eventType, String taskId) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        // Events for ids with no stored task are dropped; only CLOSE and SHOW are handled, and
        // both are recorded against location ALL.
        TaskBean taskBean = TaskDataImpl.getInstance().queryTaskList(taskId);
        if (null == taskBean) {
            return;
        }
        if (TaskEventType.CLOSE.equals(eventType)) {
            TaskStatistics.getInstance().close(taskBean, TaskShowLocationType.ALL);
        } else if (TaskEventType.SHOW.equals(eventType)) {
            TaskStatistics.getInstance().singleTaskShow(taskBean, TaskShowLocationType.ALL);
        }
    }

    /**
     * 展示弹窗
     */
    public static void showTaskByDialog(Activity activity, int showType, String gameLocation) {
        // Without a location, the dialog is treated as a plain popup window.
        showTaskByDialog(activity, showType, gameLocation, TaskShowLocationType.POP_WINDOW);
    }

    //showLocationType 判断弹窗在那个展示地点的内层
    public static void showTaskByDialog(Activity activity, int showType, String gameLocation, String showLocationType) {
        // showType is mapped to a task type string through TaskStatisticsManager, and this path
        // has no open-system check.
        String taskType = TaskStatisticsManager
                .getInstance().getTaskType(showType);
        TaskManager.getInstance().showPopWindow(activity, taskType, gameLocation, showLocationType, null);
    }

    /**
     * 展示任务列表
     */
    public static void showTaskList(Activity activity, int showType,
                                    String gameLocation) {
        String taskType = TaskStatisticsManager
                .getInstance().getTaskType(showType);
        TaskManager.getInstance().showTaskList(activity, taskType, gameLocation);
    }

    public static View getTaskBannerView(int type, TaskViewListener listener) {
        // The banner, native and interstitial views are built on BaseAgent.currentActivity rather
        // than a passed activity.
        Activity activity = BaseAgent.currentActivity;
        return TaskManager.getInstance().showBanner(activity, type, listener);
    }

    public static View getTaskNativeView(TaskViewListener listener) {
        Activity activity = BaseAgent.currentActivity;
        return TaskManager.getInstance().showNative(activity, listener);
    }

    public static void showTaskInterstitialView(String gameLocation, TaskViewListener listener) {
        Activity activity = BaseAgent.currentActivity;
        // Only the home page location arms showHomeInter; other locations leave it as it is.
        if (TaskConstant.PAGE_HOME.equals(gameLocation)) {
            showHomeInter = true;
        }
        TaskManager.getInstance().showInterstitial(activity, gameLocation, listener);
    }

    /**
     * Refuses a banner while native, detail, home interstitial, interstitial execution, banner
     * rule, single-task execution or task list is active, checked in that order, with the first
     * hit returning false. Of these flags, only showHomeInter is reset by this method.
     */
    public static boolean hasBannerTaskData() {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }
        if (ITaskManger.getInstance().isShowNativeIng()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showing native");
            }
            return false;
        }
        if (TaskActuatorManager.getInstance().isShowDetailIng()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showIngDetailIng");
            }
            return false;
        }
        if (showHomeInter) {
            showHomeInter = false;
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false, showing home interstitial");
            }
            return false;
        }
        if (ITaskManger.getInstance().isExecuteInterstitial()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false, execute interstitial");
            }
            return false;
        }
        if (TaskActuatorManager.getInstance().isShowBannerRule()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showing showBannerRule");
            }
            return false;
        }
        if (TaskActuatorManager.getInstance().isExecuteSingleTask()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,executeIng showBannerRule");
            }
            return false;
        }
        if (ITaskManger.getInstance().isShowTaskListIng()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showTaskListIng");
            }
            return false;
        }
        // The priority passed to hasData is the show task type stored for the banner location.
        int taskType = TaskDataImpl.getInstance().getShowTaskType(TaskShowLocationType.SDK_BANNER);
        boolean hasData = hasData(taskType, false, TaskShowLocationType.SDK_BANNER);
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasData + ",locationType banner");
        }
        return hasData;
    }

    public static boolean hasNativeTaskData() {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }
        // Native and interstitial queries skip the busy checks the banner query makes.
        int taskType = TaskDataImpl.getInstance().getShowTaskType(TaskShowLocationType.SDK_NATIVE);
        boolean hasData = hasData(taskType, false, TaskShowLocationType.SDK_NATIVE);
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasData + ",locationType:native");
        }
        return hasData;
    }

    public static boolean hasInterstitialTaskData() {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }
        int taskType = TaskDataImpl.getInstance().getShowTaskType(TaskShowLocationType.SDK_INTERSTITIAL);
        boolean hasData = hasData(taskType, false, TaskShowLocationType.SDK_INTERSTITIAL);
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasData + ",locationType:interstitial");
        }
        return hasData;
    }

    /**
     * 游戏内弹窗事件统计
     */
    public static void statisticalWindowEvent(String eventType) {
        // Recorded even when the task system is off.
        TaskStatistics.getInstance().gameWindowEvent(eventType);
    }

    /**
     * 任务列表货币单位
     */
    public static void setCoinUnit(String currency) {
        TaskParseManager.getInstance().setCurrencyUnit(currency);
    }

    /**
     * 设置货币和用户货币比例
     */
    public static void setCoinCurrency(float currency) {
        TaskParseManager.getInstance().setExchange(currency);
    }

    /**
     * 不展示任务获得金币数
     */
    public static void setOfferNotShowCoins() {
        ITaskManger.getInstance().setShowCoins(false);
    }

    /**
     * 设置任务列表图标
     */
    public static void setRewardsIcon(String iconUrl) {
        TaskParseManager.getInstance().setRewardsIcon(iconUrl);
    }

    /**
     * 设置任务列表获得元宝数量
     */
    public static void setRewardsCount(int rewardsNum) {
        TaskParseManager.getInstance().setRewardsCount(rewardsNum);
    }

    /**
     * 是否开启弹窗提示
     */
    public static void isOpenRemindDialog(boolean isOpenDialog) {
        ITaskManger.getInstance().setOpenDialog(isOpenDialog);
    }

    /**
     * 领取奖励回调
     */
    public static void setRewardsListener(TaskRewardsListener rewardsListener) {
        ITaskManger.getInstance().setRewardsListener(rewardsListener);
    }

    /**
     * 任务状态回调
     */
    public static void setTaskActiveListener(TaskActiveListener taskActiveListener) {
        ITaskManger.getInstance().setTaskActiveListener(taskActiveListener);
    }

    /**
     * 设置奖励
     */
    public static void setRewards(String desc, String iconUrl, String currency, int rewardsNum, float exchange) {
        ITaskManger.getInstance().cacheSpecifyRewardsMsg(desc, iconUrl, currency, rewardsNum, exchange);
    }

    /**
     * 自定义游戏内部任务列表title
     */
    public static void setTaskListHead(String title, String desc, String taskNot) {
        ITaskManger.getInstance().setTaskListHead(title, desc, taskNot);
    }

    /**
     * 完成App内部推广的某个任务
     */
    public static void setTaskFinished(String pkName, boolean complete) {
        // The completion is forwarded even when the task system is off.
        if (DLog.isDebug()) {
            DLog.d("complete task:" + pkName);
        }
        ITaskManger.getInstance().completeSelfAppTask(pkName, complete);
    }

    public static void onRestart() {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig task share onRestart");
        }
        // A share task still running when the app restarts is marked as restarted and no longer
        // executing.
        if (ITaskManger.getInstance().isExecuteShareTask()) {
            ITaskManger.getInstance().setExecuteShareTask(false);
            ITaskManger.getInstance().setExecuteShareRestart(true);
        }
    }

    /**
     * Resume clears five of the busy flags that hasBannerTaskData checks (not native-showing or
     * showHomeInter), clears the shown dialog, then checks experience time, rewards the user and
     * checks installs, in that order.
     */
    public static void selfOnResume(Activity activity) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig task share selfOnResume");
        }
        ITaskManger.getInstance().setExecuteInterstitial(false);
        ITaskManger.getInstance().setExecuteShareTask(false);
        TaskShowMsg.getInstance().setShowRewardTask(null);
        TaskActuatorManager.getInstance().setExecuteSingleTask(false);
        TaskActuatorManager.getInstance().setShowDetailIng(false);
        TaskActuatorManager.getInstance().setShowBannerRule(false);
        ITaskManger.getInstance().setShowTaskListIng(false);
        TaskManager.getInstance().clearShowDialog();
        TaskCheck.getInstance().checkTaskExperienceTime(false);
        TaskManager.getInstance().rewardsUser(activity);
        TaskCheck.getInstance().checkHasInstallTask();//监测是否安装过任务回调
    }

    public static void onDestroy(Context context) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        // Listeners are dropped first so no callback reaches a destroyed game; then the saved show
        // task and the start time are reset to null and 0.
        ITaskManger.getInstance().setTaskActiveListener(null);
        TaskHasManager.getInstance().setOutDelay(false);
        ITaskManger.getInstance().setRewardsListener(null);
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        DLog.d("task onDestroy");
        TaskDataImpl.getInstance().saveShowTask(null);
        TaskHasManager.getInstance().setStartAppTime(0L);
    }
}
