/*
 * Converts task types, window events and targets into the strings task reports carry. Task types
 * map both ways between a task.TaskType ordinal and its TaskConstant name through one array, so
 * that array's order must match the enum. Window types map to TaskStatistics event types.
 * countViewClose reports a close for the task whose actuator is registered at the native location.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.TaskWindowEventType;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;

/**
 * Names and values that task reports carry.
 */
public class TaskStatisticsManager {
    private static final TaskStatisticsManager instance = new TaskStatisticsManager();

    /** TaskConstant.TaskType names in task.TaskType order. */
    private static final String[] TASK_TYPES = {TaskConstant.TaskType.ALL_TASK, TaskConstant.TaskType.APP,
            TaskConstant.TaskType.WEB, TaskConstant.TaskType.READ, TaskConstant.TaskType.SHOP,
            TaskConstant.TaskType.SHARE, TaskConstant.TaskType.FOLLOW};

    private TaskStatisticsManager() {
    }

    public static TaskStatisticsManager getInstance() {
        return instance;
    }

    /**
     * A task.TaskType ordinal as its name; unknown ordinals mean all tasks.
     */
    public String getTaskType(int type) {
        // Out-of-range values fall back: for example, -1 and 7 both give ALL_TASK, the name at
        // index 0.
        return type >= 0 && type < TASK_TYPES.length ? TASK_TYPES[type] : TaskConstant.TaskType.ALL_TASK;
    }

    public int getTaskTypeOrdinal(String taskType) {
        for (int i = 0; i < TASK_TYPES.length; i++) {
            if (TASK_TYPES[i].equals(taskType)) {
                return i;
            }
        }
        // An unknown or null name gives 0, which getTaskType(int) maps back to ALL_TASK, so the
        // two methods round-trip for every listed name.
        return 0;
    }

    /**
     * This overload does not check the name against the list; it only turns null or empty into ""
     * so reports never carry null.
     */
    public String getTaskType(String taskType) {
        return TextUtils.isEmpty(taskType) ? "" : taskType;
    }

    public String getTaskEnterType(String enterType) {
        return TextUtils.isEmpty(enterType) ? "" : enterType;
    }

    /**
     * The promoted package for app tasks, otherwise the app or the page the task opens.
     */
    public String getTargetId(TaskBean task, TaskContentBean content, String taskType) {
        // content must not be null here. For other task types, a null or empty package name falls
        // back to webUrl, which may itself be null.
        if (TaskConstant.TaskType.APP.equals(taskType)) {
            return content.getTargetId();
        }
        return TextUtils.isEmpty(content.getTargetPkgName()) ? content.getWebUrl() : content.getTargetPkgName();
    }

    public String windowTypeToEventType(String windowType) {
        if (TaskWindowEventType.PRE_SHOW_WINDOW.equals(windowType)) {
            return TaskStatistics.TaskEventType.PRE_SHOW_WINDOW;
        } else if (TaskWindowEventType.PRE_CLICK_VIDEO.equals(windowType)) {
            return TaskStatistics.TaskEventType.PRE_CLICK_VIDEO;
        } else if (TaskWindowEventType.PRE_CLICK_OFFER.equals(windowType)) {
            return TaskStatistics.TaskEventType.PRE_CLICK_OFFER;
        } else if (TaskWindowEventType.PRE_CLICK_CLOSE.equals(windowType)) {
            return TaskStatistics.TaskEventType.PRE_CLICK_CLOSE;
        } else if (TaskWindowEventType.PRE_SHOW_WINDOW_NO_TASK.equals(windowType)) {
            return TaskStatistics.TaskEventType.PRE_SHOW_WINDOW_NO_TASK;
        }
        // Any other window type, including null, gives null.
        return null;
    }

    /**
     * Reports the close of the native view's task.
     */
    public void countViewClose() {
        TaskActuator actuator = TaskDataImpl.getInstance().queryActuatorTask(TaskShowLocationType.SDK_NATIVE);
        // Nothing is reported when no actuator was saved for SDK_NATIVE or when it holds no task.
        if (actuator != null && actuator.getTask() != null) {
            TaskStatistics.getInstance().close(actuator.getTask(), TaskShowLocationType.SDK_NATIVE);
        }
    }
}
