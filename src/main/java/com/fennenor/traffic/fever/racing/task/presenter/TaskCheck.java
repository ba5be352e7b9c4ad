/*
 * Keeps one stored "execute task" at a time and decides when it has been experienced long enough
 * to complete. markTaskExecute stores the task with TaskDataImpl.saveExecuteTask and posts
 * experienceRunnable after the branch's experience seconds. When the post fires,
 * onExperienceTimeArrived reads the task back and hands it to the actuator cached for its show
 * location type. checkTaskExperienceTime reloads the stored task onto that actuator's cached bean,
 * drops app and share tasks that fail their checks, and completes the task once enough whole
 * seconds have passed. It then always clears the stored task and any pending post.
 * checkHasInstallTask reports a stored install task and clears it.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import android.os.Handler;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskManager;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

/**
 * 用户任务检测
 */
public class TaskCheck {

    /**
     * Created without a Looper argument, so posts run on the Looper of the thread that first
     * initialises this class; the timer post and its cancellation in clearExecuteTask both go
     * through this one handler.
     */
    private final Handler handler = new Handler();
    private static final TaskCheck instance = new TaskCheck();

    private TaskCheck() {
    }

    public static TaskCheck getInstance() {
        return instance;
    }

    /**
     * 标记激励任务，开始进行体验计时，如果体验任务时间到了，就自动设置完成该任务
     */
    public void markTaskExecute(TaskBean taskBean) {
        // App tasks are timed only when installed and not verified by the app itself; in either
        // other case the method returns without storing or scheduling anything.
        if (TaskTools.isAppTask(taskBean)) {
            // 针对 app 任务，未安装，不需要进行体验
            if (!TaskTools.isInstall(taskBean)) {
                return;
            }
            boolean verificationByApp = TaskTools.isVerificationByApp(taskBean);
            if (verificationByApp) {
                return;
            }
        }
        // A task whose current branch is null is neither completed nor timed.
        TaskBranchBean currentTaskBranch = TaskTools.getCurrentTaskBranch(taskBean);
        if (currentTaskBranch != null) {
            long experienceTime = currentTaskBranch.getExperienceTime();
            // Zero or negative experience time means no wait: the task is completed at once and
            // nothing is stored or posted.
            if (experienceTime <= 0) {
                TaskManager.getInstance().completeTask(taskBean);
            } else {
                if (DLog.isDebug()) {
                    DLog.d("mark execute task time, experience:" + experienceTime);
                }
                TaskDataImpl.getInstance().saveExecuteTask(taskBean);
                // Experience time is in seconds, e.g. 30 becomes a 30000 ms delay; the task is
                // stored before the post so onExperienceTimeArrived can read it back when it
                // fires.
                handler.postDelayed(experienceRunnable, experienceTime * 1000);
            }
        }
    }

    /**
     * 检测任务体验时间
     */
    public void checkTaskExperienceTime(boolean checkComplete) {
        // The stored execute task is single-use: the finally block clears it and cancels the
        // pending post on every exit, including each early return and a caught
        // NullPointerException; other exceptions still propagate, after the clearing.
        try {
            TaskBean executeTask = loadExecuteTask();
            if (executeTask != null) {
                if (TaskTools.isAppTask(executeTask)) {
                    // app是否安装状况
                    if (!TaskTools.isInstall(executeTask)) {
                        clearExecuteTask();
                        return;
                    }
                    boolean verificationByApp = TaskTools.isVerificationByApp(executeTask);
                    if (verificationByApp) {
                        clearExecuteTask();
                        return;
                    }
                }
                // A share task is checked only when the restart flag is set, and the flag is reset
                // to false so the next check needs another restart.
                if (TaskTools.isShareTask(executeTask)) {
                    //分享后执行界面是否重启过一次application
                    if (!ITaskManger.getInstance().isExecuteShareRestart()){
                        clearExecuteTask();
                        return;
                    }else {
                        ITaskManger.getInstance().setExecuteShareRestart(false);
                    }
                }
                TaskBranchBean currentTaskBranch = TaskTools.getCurrentTaskBranch(executeTask);
                if (currentTaskBranch != null) {
                    // 体验时间到，自动完成任务
                    if (isExperienceTimeUp(executeTask, currentTaskBranch)) {
                        // With checkComplete set, the task is also closed in the daily and show
                        // caches right after completeTask.
                        TaskManager.getInstance().completeTask(executeTask);
                        if (checkComplete) {
                            closeTask(executeTask);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            clearExecuteTask();
        }
    }


    /**
     * 体验时间到，自动完成任务
     */
    private void onExperienceTimeArrived() {
        // The task is read back from storage instead of being captured in the runnable, so a task
        // already cleared by clearExecuteTask is not checked; nothing happens when no actuator is
        // cached for its show location type.
        TaskBean taskBean = TaskDataImpl.getInstance().queryExecuteTask();
        if (taskBean != null) {
            if (DLog.isDebug()) {
                DLog.d("arrival experience time!");
            }
            String showLocationType = taskBean.getShowLocationType();
            TaskActuator cacheActuator = TaskActuatorImpl.getInstance().queryTaskActuator(showLocationType);
            if (cacheActuator != null) {
                cacheActuator.setTask(taskBean);
                cacheActuator.checkTask(AppStart.mApp);
            }
        }
    }

    /**
     * 体验时间到
     *
     * @param currentTaskBranch 当前任务分支
     */
    private boolean isExperienceTimeUp(TaskBean executeTask, TaskBranchBean currentTaskBranch) {
        long currentTimeMillis = System.currentTimeMillis();
        long startTaskTime = executeTask.getStartTaskTime();
        long experienceTime = currentTaskBranch.getExperienceTime();
        // Without an experience time the answer is true unless the task state is already
        // COMPLETED, so a closed task is not completed twice here.
        if (experienceTime <= 0) {
            return !TaskState.COMPLETED.equals(executeTask.getTaskState());
        }
        // Elapsed time is truncated to whole seconds: started at 1,000,000 ms and checked at
        // 1,044,900 ms gives 44, which is not up for an experience time of 45; at 1,045,000 ms it
        // gives 45 and is up.
        long intervalTime = (currentTimeMillis - startTaskTime) / 1000;
        if (DLog.isDebug()) {
            DLog.d("checkTaskExperienceTime, intervalTime:" + intervalTime + " experienceTime:" + experienceTime
                    + " taskId:" + executeTask.getId());
        }
        return intervalTime >= experienceTime;
    }

    /**
     * 关闭任务，每日缓存上的也要关闭
     */
    private void closeTask(TaskBean taskBean) {
        // Writes the same bean, stamped with the close time and COMPLETED state, to both the today
        // list and the show cache so the two stores agree.
        taskBean.setCloseTaskTime(System.currentTimeMillis());
        taskBean.setTaskState(TaskState.COMPLETED);
        TaskDataImpl.getInstance().updateTodayTask(taskBean);
        TaskDataImpl.getInstance().updateShowTask(taskBean);
    }

    /**
     * 清理体验任务
     */
    private void clearExecuteTask() {
        // removeCallbacks uses the same runnable instance that markTaskExecute posted, so a
        // pending timer is cancelled before the stored task is erased.
        handler.removeCallbacks(experienceRunnable);
        TaskDataImpl.getInstance().saveExecuteTask(null);
    }

    /**
     * 重新加载体验任务
     */
    private TaskBean loadExecuteTask() {
        // Returns the bean held by the actuator cached for the stored task's show location type,
        // not the stored copy. The stored copy only supplies its start time and, for share tasks,
        // its experience time. Returns null when nothing is stored or no actuator is cached.
        TaskBean executeTask = TaskDataImpl.getInstance().queryExecuteTask();
        if (executeTask == null) {
            return null;
        }
        if (DLog.isDebug()) {
            DLog.d("startTaskTime:" + executeTask.getStartTaskTime());
        }
        // 重新加载过一次执行任务后，清空原先缓存的任务
        TaskDataImpl.getInstance().saveExecuteTask(null);
        TaskActuator cacheActuator = TaskActuatorImpl.getInstance().queryTaskActuator(executeTask.getShowLocationType());
        if (cacheActuator != null) {
            TaskBean cacheTaskBean = cacheActuator.getTask();
            if (cacheTaskBean != null) {
                cacheTaskBean.setStartTaskTime(executeTask.getStartTaskTime());
            }
            if (cacheTaskBean != null){
                copyExperienceTime(executeTask, cacheTaskBean);
            }

            return cacheTaskBean;
        }
        return null;
    }

    /**
     * 拷贝体验时间
     *
     * @param executeTask   缓存体验任务
     * @param cacheTaskBean 显示任务
     */
    private void copyExperienceTime(TaskBean executeTask, TaskBean cacheTaskBean) {
        // Only SHARE tasks copy the stored branch's experience time onto the cached bean's current
        // branch; other types keep the cached value, and a null content or branch on either side
        // skips the copy.
        if (executeTask == null) {
            return;
        }
        TaskContentBean taskContent = executeTask.getTaskContent();
        if (taskContent == null) {
            return;
        }
        if (TaskConstant.TaskType.SHARE.equals(taskContent.getTaskType())) {
            TaskBranchBean cacheTaskBranch = TaskTools.getCurrentTaskBranch(cacheTaskBean);
            TaskBranchBean taskBranch = TaskTools.getCurrentTaskBranch(executeTask);
            if (taskBranch != null){
                long experienceTime = taskBranch.getExperienceTime();
                if (cacheTaskBranch != null){
                    cacheTaskBranch.setExperienceTime(experienceTime);
                }
            }
        }
    }

    /**
     * 检测是否存在已安装应用程序任务，存在则发送安装上报
     */
    public void checkHasInstallTask() {
        // The stored install task is cleared on both outcomes, so a report is sent at most once
        // per stored task and none when the app is not installed.
        TaskBean installTask = TaskDataImpl.getInstance().getInstallTask();
        if (installTask == null) {
            return;
        }
        if (!TaskTools.isInstall(installTask)) {
            TaskDataImpl.getInstance().saveInstallTask(null);
            return;
        }
        TaskStatistics.getInstance().install(installTask);
        TaskDataImpl.getInstance().saveInstallTask(null);
    }

    /**
     * Kept in a field so that postDelayed and removeCallbacks refer to the same instance.
     */
    private final Runnable experienceRunnable = new Runnable() {
        @Override
        public void run() {
            onExperienceTimeArrived();
        }
    };

}
