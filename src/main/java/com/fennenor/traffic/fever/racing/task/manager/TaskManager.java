/*
 * Turns tasks loaded from TaskPresenterImpl into on-screen UI and settles them once finished. Each
 * show path loads a TaskBean, obtains a TaskActuator from TaskActuatorFactory, stamps enter and
 * location types on the bean, binds the bean to the actuator, and then builds the list activity,
 * banner, native view, popup or interstitial. Popups and interstitials share the single showDialog
 * field. ITaskManger's show-inters-pop flag is checked and set before either kind is displayed.
 * completeTask stores a finished task. rewardsUser later pays out the stored rewards, closes those
 * tasks and clears the stored records.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.plugin.TaskActiveListener;
import com.fennenor.traffic.fever.racing.task.TaskEnterType;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.TaskViewListener;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuatorFactory;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.presenter.TaskActuatorImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskPresenterImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskShow;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.task.view.TaskBanner;
import com.fennenor.traffic.fever.racing.task.view.TaskInterstitial;
import com.fennenor.traffic.fever.racing.task.view.TaskNative;
import com.fennenor.traffic.fever.racing.task.view.TaskPopWindow;
import com.fennenor.traffic.fever.racing.task.view.TaskShowMsg;
import com.fennenor.traffic.fever.racing.task.view.WebActivity;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskManager implements TaskShow {
    private static final TaskManager instance = new TaskManager();
    /**
     * Holds the most recently built popup or interstitial. It is replaced even when the new dialog
     * is not displayed, and clearShowDialog dismisses, recycles and nulls it.
     */
    private Dialog showDialog = null;

    private TaskManager() {

    }

    public static TaskManager getInstance() {
        return instance;
    }

    @Override
    public void showTaskList(Activity act, String showType, String taskEnterType) {
        if (DLog.isDebug()) {
            DLog.d("TaskManager reset markTaskListExecute");
        }
        // List state is reset and the requested show and enter types are stored in ITaskManger
        // before WebActivity is launched.
        TaskActuatorManager.getInstance().setExecuteTaskList(false);
        ITaskManger.getInstance().setShowTaskListIng(true);
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig showTaskList:" + showType + " taskEnterType:" + taskEnterType);
        }
        ITaskManger.getInstance().setShowTaskListType(showType);
        ITaskManger.getInstance().setShowTaskListEnterType(taskEnterType);
        // A preload is requested before the list activity starts.
        TaskPresenterImpl.getInstance().preloadTask(true);
        Intent intent = new Intent(act, WebActivity.class);
        TaskActuatorManager.getInstance().setDestroy(false);
        intent.putExtra(TaskConstant.TASK_LIST_KEY, true);
        // A failed launch is only printed; the flags set above stay as they are.
        try {
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 说明:横幅任务显示
     *
     * @param act
     * @param bannerSize
     * @param listener
     * @return
     */
    @Override
    public View showBanner(final Activity act, final int bannerSize, TaskViewListener listener) {
        // Returns null for a null activity, when no task loads, or when no actuator exists, so
        // callers must handle a missing view.
        if (act == null) {
            return null;
        }
        String showType = ITaskManger.getInstance().getShowBannerType();
        String locationType = TaskShowLocationType.SDK_BANNER;
        TaskBean tBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, showType, locationType);
        if (tBean == null) {
            return null;
        }
        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(tBean);
        if (taskActuator != null) {
            // For banners, the enter type and the location type are both SDK_BANNER.
            tBean.setEnterType(locationType);
            tBean.setShowLocationType(locationType);
            taskActuator.setTask(tBean);
            TaskBanner banner = new TaskBanner(act, taskActuator, bannerSize, listener);
            banner.showTask();
            return banner;
        }
        return null;
    }

    @Override
    public View showNative(final Activity act, TaskViewListener listener) {
        if (act == null) {
            return null;
        }
        String showType = ITaskManger.getInstance().getShownNativeType();
        String locationType = TaskShowLocationType.SDK_NATIVE;
        TaskBean tBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, showType, locationType);
        if (tBean == null) {
            return null;
        }
        // The native image check can switch the bean to the default style before the view is
        // built.
        TaskHasManager.getInstance().nativePhotoExist(tBean);
        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(tBean);
        if (taskActuator == null) {
            return null;
        }
        tBean.setEnterType(locationType);
        tBean.setShowLocationType(locationType);
        taskActuator.setTask(tBean);
        TaskNative tn = new TaskNative(act, tBean, taskActuator, listener);
        tn.showTask();
        return tn;
    }

    @Override
    public void showPopWindow(Activity act, String showType, String enterType, String locationType, TaskBean tBean) {
        ITaskManger.getInstance().setShowPopWindowType(showType);
        ITaskManger.getInstance().setShowPopWindowLocationType(locationType);
        // A bean passed in is flagged as a banner popup and its interstitial page is cleared, so
        // postponeClose never delays closing it.
        if (tBean == null) {
            tBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, showType, locationType);
        } else {
            tBean.setBannerPopWindow(true);
            tBean.setInterstitialPage(null);
        }
        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(tBean);
        if (taskActuator == null) {
            return;
        }
        tBean.setEnterType(enterType);
        tBean.setShowLocationType(locationType);
        taskActuator.setTask(tBean);
        TaskPopWindow taskDialog = new TaskPopWindow(act, R.style.simgamestraffic_task_full_dialog, tBean, taskActuator);
        // showDialog is replaced before the flag check, so a popup that is not displayed still
        // becomes the one clearShowDialog acts on.
        showDialog = taskDialog;
        boolean isShowIntersPop = ITaskManger.getInstance().isShowIntersPop();
        // A second popup or interstitial is not displayed while the flag is set; nothing in this
        // file resets it.
        if(!isShowIntersPop){
            ITaskManger.getInstance().setShowIntersPop(true);
            taskDialog.showTask();
        }
    }

    /**
     * 说明: 插屏任务
     *
     * @param act      :
     * @param page     页面
     * @param listener
     */
    @Override
    public void showInterstitial(final Activity act, final String page, final TaskViewListener listener) {
        // Does nothing without BaseAgent.HANDLER; off the main thread, the work is posted through
        // that handler.
        if (BaseAgent.HANDLER != null) {
            if(TaskTools.isMainThread()){
                showInterstitialTask(act, page, listener);
            }else{
                BaseAgent.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialTask(act, page, listener);
                    }
                });
            }
        }
    }

    private void showInterstitialTask(final Activity act, final String page, final TaskViewListener listener) {
        String showType = ITaskManger.getInstance().getShowInterstitialType();
        String locationType = TaskShowLocationType.SDK_INTERSTITIAL;
        // tBean may be null here; interPhotoExist returns early on null.
        TaskBean tBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, showType, locationType);
        //检测插屏图片
        TaskHasManager.getInstance().interPhotoExist(act, tBean);

        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(tBean);
        if (taskActuator == null) {
            return;
        }
        // The page is kept on the bean because postponeClose delays closing when it equals
        // PAGE_HOME.
        tBean.setInterstitialPage(page);
        tBean.setShowLocationType(locationType);
        tBean.setEnterType(TaskEnterType.SDK_INTERSTITIAL);
        taskActuator.setTask(tBean);
        //判断主题
        int themeId = TaskTools.matchIntersDialogTheme(tBean);
        TaskInterstitial tInter = new TaskInterstitial(act, themeId, tBean, taskActuator, listener);
        showDialog = tInter;
        boolean isShowIntersPop = ITaskManger.getInstance().isShowIntersPop();
        if(!isShowIntersPop){
            ITaskManger.getInstance().setShowIntersPop(true);
            tInter.showTask();
        }
    }

    /**
     * 任务完成
     *
     * @param taskBean
     */
    @Override
    public void completeTask(TaskBean taskBean) {
        // reportStatistics runs before statisticRunning is set to true, because it reads that flag
        // to decide whether to send the running event.
        if (taskBean == null) {
            return;
        }
        TaskShowMsg.getInstance().setShowRewardTask(taskBean);
        taskBean.setTaskState(TaskState.COMPLETED);
        TaskDataImpl.getInstance().saveExecuteTask(null);
        reportStatistics(taskBean);
        taskBean.setStatisticRunning(true);
        //记录任务关闭时间
        taskBean.setCloseTaskTime(System.currentTimeMillis());
        TaskDataImpl.getInstance().saveCompleteTask(taskBean);
        TaskDataImpl.getInstance().updateTodayTask(taskBean);
        //预拉取任务
        TaskPresenterImpl.getInstance().preloadTask(true);
        String locationType = taskBean.getShowLocationType();
        if (DLog.isDebug()) {
            DLog.d(" complete task, taskId:" + taskBean.getId() + " locationType:" + locationType);
        }
        TaskActuatorImpl.getInstance().updateTaskActuator(taskBean, locationType);
    }

    /**
     * For app tasks on API levels above M (24 and up), a running event is sent once, when the task
     * is installed and not yet marked running. The complete event is sent for every task.
     */
    private void reportStatistics(TaskBean taskBean) {
        if (TaskTools.isAppTask(taskBean)) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                if(!taskBean.isStatisticRunning() && TaskTools.isInstall(taskBean)){
                    if(DLog.isDebug()){
                        DLog.d("statistics running");
                    }
                    TaskStatistics.getInstance().running(taskBean);
                }
            }
        }
        TaskStatistics.getInstance().complete(taskBean);
    }

    /**
     * 任务执行完毕奖励用户
     *
     * @param act
     */
    @Override
    public synchronized void rewardsUser(Activity act) {
        // The map pairs a key with a reward amount. The rewards listener takes priority, and the
        // active listener is used only when no rewards listener exists. For example, a map of a=5
        // and b=0 with a rewards listener gives a single onReward(act, "a", 5), and the active
        // listener gets nothing.
        HashMap<String, Integer> completedTaskMap = TaskDataImpl.getInstance().queryCompleteTaskRewardsMsg();
        if (completedTaskMap != null && completedTaskMap.size() > 0) {
            boolean isRewardListener = false;
            if (ITaskManger.getInstance().getRewardsListener() != null) {
                isRewardListener = true;
                dispatchRewards(act, completedTaskMap);
            }
            dispatchActiveRewards(act, completedTaskMap, isRewardListener);
        }
        // Tasks are closed before the stored records are deleted, because closeCompleteTasks reads
        // them back from storage; cleanup also runs when the map is empty.
        closeCompleteTasks();
        TaskDataImpl.getInstance().deleteCompleteTask();
        TaskDataImpl.getInstance().deleteCompleteTaskRewardsMsg();
    }

    private void dispatchRewards(Activity act, HashMap<String, Integer> completedTaskMap) {
        for (Map.Entry<String, Integer> entry : completedTaskMap.entrySet()) {
            int rewards = entry.getValue();
            // Entries of zero or less are skipped, so no callback is fired for them.
            if (rewards <= 0) {
                continue;
            }
            if (DLog.isDebug()) {
                DLog.d("Task_PeiQiPig rewards user:" + rewards + " " + entry.getKey());
            }
            // The listener is checked again for each entry instead of being cached.
            if (ITaskManger.getInstance().getRewardsListener() != null) {
                ITaskManger.getInstance().getRewardsListener().onReward(act, entry.getKey(), rewards);
            }
        }
    }

    private void dispatchActiveRewards(Activity act, HashMap<String, Integer> completedTaskMap, boolean isRewardListener) {
        TaskActiveListener pluginListener = ITaskManger.getInstance().getTaskActiveListener();
        if (pluginListener != null && !isRewardListener) {
            for (Map.Entry<String, Integer> entry : completedTaskMap.entrySet()) {
                int rewards = entry.getValue();
                if (rewards <= 0) {
                    continue;
                }
                if (DLog.isDebug()) {
                    DLog.d("Task_PeiQiPig rewards user:" + rewards + " " + entry.getKey());
                }
                // The active listener receives only the amount, not the entry key.
                pluginListener.onReward(act, rewards);
            }
        }
    }

    private void closeCompleteTasks() {
        ArrayList<TaskBean> completedTaskMsgs = TaskDataImpl.getInstance().queryCompleteTask();
        if (completedTaskMsgs == null || completedTaskMsgs.size() <= 0) {
            return;
        }
        for (TaskBean tBean : completedTaskMsgs) {
            // Each stored completed task is marked CLOSE, written back to today's list, and
            // reported to statistics as rewarded.
            tBean.setTaskState(TaskState.CLOSE);
            //更新任务列表
            TaskDataImpl.getInstance().updateTodayTask(tBean);
            //关闭任务统计
            TaskStatistics.getInstance().rewards(tBean);
        }
    }

    /**
     * 说明: 关闭当前显示的插屏或弹窗任务，首页插屏延迟关闭。
     *
     * @param taskBean
     * @param isInter
     */
    public void closeShowDialog(TaskBean taskBean, boolean isInter) {
        // Does nothing without a bean or a current dialog.
        if (taskBean == null || showDialog == null) {
            return;
        }

        //延迟关闭任务弹窗
        if (postponeClose(taskBean)) {
            return;
        }

        // With isInter true, interstitials from other pages are not closed here.
        if (isInter) {
            return;
        }
        String locationType = taskBean.getShowLocationType();
        if (!TextUtils.isEmpty(locationType)) {
            String showPopWindowLocationType = ITaskManger.getInstance().getShowPopWindowLocationType();
            // Closes only when the bean's location matches the recorded popup location or is
            // SDK_INTERSTITIAL.
            if (locationType.equals(showPopWindowLocationType) || TaskShowLocationType.SDK_INTERSTITIAL.equals(locationType)) {
                clearShowDialog();
            }
        }
    }

    private boolean postponeClose(TaskBean taskBean) {
        // Without a handler, a home-page bean is not postponed and falls through to the immediate
        // checks.
        if (BaseAgent.HANDLER == null) {
            return false;
        }
        final String page = taskBean.getInterstitialPage();
        if (TaskConstant.PAGE_HOME.equals(page)) {
            BaseAgent.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable clears whichever dialog showDialog holds when it runs.
                    if (showDialog != null) {
                        clearShowDialog();
                    }
                }
            }, 8000L);
            return true;
        }
        return false;
    }

    /**
     * 关闭弹窗
     */
    public void clearShowDialog() {
        if (showDialog == null) {
            return;
        }
        // Dismisses only a showing dialog, recycles either known subclass, then nulls the field so
        // repeated calls do nothing.
        if (showDialog.isShowing()) {
            showDialog.dismiss();
        }
        if (showDialog instanceof TaskPopWindow) {
            ((TaskPopWindow) showDialog).recycle();
        }
        if (showDialog instanceof TaskInterstitial) {
            ((TaskInterstitial) showDialog).recycle();
        }
        showDialog = null;
    }

    /**
     * 广告标示
     *
     * @param labelStyle 1:使用第二种背景，其他：默认背景
     * @return
     */
    public TextView getAdLabel(Context context, int labelStyle) {
        if (context == null) {
            return null;
        }
        int backgroundId = R.drawable.simgamestraffic_task_adlabel_bg;
        // A value of 1 uses the second drawable, and layout gravity is always BOTTOM.
        if (labelStyle == 1) {
            backgroundId = R.drawable.simgamestraffic_task_two_adlabel_bg;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.simgamestraffic_task_adLabel);
        // The label is an 18 dp square converted to pixels, with FrameLayout parameters, so it
        // expects a FrameLayout parent.
        int w = DeviceUtil.dip2px(context, 18);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, w);
        params.gravity = Gravity.BOTTOM;
        textView.setLayoutParams(params);
        textView.setTextSize(10f);
        textView.setTextColor(context.getResources().getColor(R.color.simgamestraffic_task_adlabel));
        textView.setBackgroundResource(backgroundId);
        return textView;
    }

    public void stableScreen(Activity activity) {
        try {
            // Locks the activity to its current landscape or portrait orientation; any other
            // configuration value leaves the request unchanged, and exceptions are only printed.
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (DLog.isDebug()) {
                    DLog.d("TaskManager set is-----SCREEN_ORIENTATION_PORTRAIT");
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (DLog.isDebug()) {
                    DLog.d("TaskManager set is SCREEN_ORIENTATION_PORTRAIT");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
