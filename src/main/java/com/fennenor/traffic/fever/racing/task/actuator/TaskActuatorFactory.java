/*
 * Maps a task's type from TaskTools.getTaskType to a new actuator for the app, web, shop, share,
 * follow or read type. An empty type or any other value gives null. The actuator comes back with
 * no task, so callers must call setTask before executeTask.
 */
package com.fennenor.traffic.fever.racing.task.actuator;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;

public class TaskActuatorFactory {

    public static TaskActuator getTaskActuator(TaskBean task) {
        String taskType = TaskTools.getTaskType(task);

        if (TextUtils.isEmpty(taskType)) {
            return null;
        }

        // Stays null for any type that no case matches.
        TaskActuator executor = null;

        switch (taskType) {
            case TaskConstant.TaskType.APP:
                executor = new TaskAppActuator();
                break;
            case TaskConstant.TaskType.WEB:
                executor = new TaskWebActuator();
                break;
            case TaskConstant.TaskType.SHOP:
                executor = new TaskShopActuator();
                break;
            case TaskConstant.TaskType.SHARE:
                executor = new TaskShareActuator();
                break;
            case TaskConstant.TaskType.FOLLOW:
                executor = new TaskFollowActuator();
                break;
            case TaskConstant.TaskType.READ:
                executor = new TaskReadActuator();
                break;
        }
        return executor;
    }
}
