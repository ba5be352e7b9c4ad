/*
 * Single shared holder of in-memory UI state and game-supplied listeners for the task screens,
 * plus a few entry points the game calls. hasData records which task type each SDK location will
 * show and asks TaskPresenterImpl whether one exists; setTaskListHead merges the game's texts into
 * the stored list head; completeSelfAppTask finishes a running task for a package that reports
 * itself done. Only the list head is saved, so the flags reset with the process.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.plugin.TaskActiveListener;
import com.fennenor.traffic.fever.racing.task.TaskRewardsListener;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.model.TaskBaseDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.presenter.TaskPresenterImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * Memory-only flags of the task screens, the game's listeners, and the requests that go through
 * them. Flags start false, texts null.
 */
@Getter
@Setter
public class ITaskManger {
    /**
     * Eagerly created; the private constructor keeps it the only instance.
     */
    private static final ITaskManger instance = new ITaskManger();

    private boolean showTaskListIng;
    /** A popup or interstitial is up. */
    private boolean showIntersPop;
    private boolean showNativeIng;
    private boolean executeInterstitial;
    private boolean executeShareTask;
    private boolean executeShareRestart;
    private boolean existTemplate;
    /** The reward dialog is wanted. */
    private boolean openDialog;
    private boolean showInterstitial;
    /**
     * The only flag that starts true.
     */
    private boolean showCoins = true;
    private String showTaskListType;
    private String showTaskListEnterType;
    private String showPopWindowType;
    private String showPopWindowLocationType;
    private String copyEnterType;
    private String copyLocationType;
    private String showBannerType;
    private String shownNativeType;
    private String showInterstitialType;
    private TaskRewardsListener rewardsListener;
    private TaskActiveListener taskActiveListener;

    private ITaskManger() {
    }

    public static ITaskManger getInstance() {
        return instance;
    }

    /**
     * type is a task.TaskType ordinal; its name becomes the task type the location shows next.
     */
    public boolean hasData(int type, boolean sortRandom, String location) {
        // TaskStatisticsManager turns the ordinal into the type name used for both the record and
        // the lookup.
        String taskType = TaskStatisticsManager.getInstance().getTaskType(type);
        // Locations other than banner, native and interstitial record nothing but are still looked
        // up, so a task-list location only gets the hasTask answer.
        if (TaskShowLocationType.SDK_BANNER.equals(location)) {
            showBannerType = taskType;
        } else if (TaskShowLocationType.SDK_NATIVE.equals(location)) {
            shownNativeType = taskType;
        } else if (TaskShowLocationType.SDK_INTERSTITIAL.equals(location)) {
            showInterstitialType = taskType;
        }
        // The recorded type stays even when no task is found.
        return TaskPresenterImpl.getInstance().hasTask(false, taskType, location);
    }

    public void statisticsIntersPopClose(String location) {
        // Closing is counted only when the location has an actuator holding a task; otherwise
        // nothing happens.
        TaskActuator actuator = TaskDataImpl.getInstance().queryActuatorTask(location);
        if (actuator != null && actuator.getTask() != null) {
            TaskStatistics.getInstance().close(actuator.getTask(), location);
        }
    }

    /**
     * Each call overwrites all five reward values held by TaskParseManager, null or empty ones
     * included.
     */
    public void cacheSpecifyRewardsMsg(String desc, String iconUrl, String currency, int rewardsNum, float exchange) {
        TaskParseManager parse = TaskParseManager.getInstance();
        parse.setRewardsDesc(desc);
        parse.setRewardsIcon(iconUrl);
        parse.setCurrencyUnit(currency);
        parse.setRewardsCount(rewardsNum);
        parse.setExchange(exchange);
    }

    /**
     * The game's title, description and no-task text for the list head.
     */
    public void setTaskListHead(String title, String desc, String taskNot) {
        // Starts from the stored head so earlier values survive; with nothing stored a fresh map
        // is used.
        HashMap<String, String> head = TaskDataImpl.getInstance().queryTaskListHeadMsg();
        if (head == null) {
            head = new HashMap<>();
        }
        // Empty or null texts leave the stored value in place, e.g. setTaskListHead("Tasks", "",
        // null) changes only the title.
        putText(head, TaskConstant.HEAD_TITLE, title);
        putText(head, TaskConstant.HEAD_DETAIL, desc);
        putText(head, "taskNot", taskNot);
        // The whole merged map is written back under TASK_LIST_HEAD_KEY.
        TaskBaseDataImpl.getInstance().saveObject(TaskConstant.TASK_LIST_HEAD_KEY, head);
    }

    private void putText(HashMap<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * The app pkName reports its own task done: the running task of today's pool for that
     * package completes.
     */
    public void completeSelfAppTask(String pkName, boolean complete) {
        // A false flag or an empty package name is ignored.
        if (!complete || TextUtils.isEmpty(pkName)) {
            return;
        }
        ArrayList<TaskBean> today = TaskDataImpl.getInstance().queryTodayTask();
        // No pool for today means there is nothing to complete.
        if (today == null) {
            return;
        }
        for (TaskBean task : today) {
            // Only the first running task whose package matches is completed; a second matching
            // task stays running.
            if (TaskState.RUNNING.equals(task.getTaskState()) && pkName.equals(TaskTools.getTaskPkg(task))) {
                TaskManager.getInstance().completeTask(task);
                return;
            }
        }
    }
}
