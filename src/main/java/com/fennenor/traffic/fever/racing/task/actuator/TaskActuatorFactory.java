package com.fennenor.traffic.fever.racing.task.actuator;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;

/**
 * Maps a task's type string to its actuator.
 */
public class TaskActuatorFactory {

    /**
     * Returns null for an empty or unrecognised type, so callers must handle null.
     */
    public static TaskActuator getTaskActuator(TaskBean task) {
        String taskType = TaskTools.getTaskType(task);

        if (TextUtils.isEmpty(taskType)) {
            return null;
        }

        TaskActuator executor = null;

        switch (taskType) {
            case "app":
                executor = new TaskAppActuator();
                break;
            case "web":
                executor = new TaskWebActuator();
                break;
            case "shop":
                executor = new TaskShopActuator();
                break;
            case "share":
                executor = new TaskShareActuator();
                break;
            case "follow":
                executor = new TaskFollowActuator();
                break;
            case "read":
                executor = new TaskReadActuator();
                break;
        }
        return executor;
    }
}
