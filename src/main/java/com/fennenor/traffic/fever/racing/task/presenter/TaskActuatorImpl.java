/*
 * Thin singleton over TaskDataImpl's actuator store, keyed by location type: it saves actuators,
 * looks them up and replaces an actuator's task, with debug logging on each save.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.utils.DLog;

public class TaskActuatorImpl {

    private static final TaskActuatorImpl instance = new TaskActuatorImpl();

    private TaskActuatorImpl(){}

    public static TaskActuatorImpl getInstance() {
        return instance;
    }

    /**
     * save task actuator
     */
    public void saveTaskActuator(String locationType, TaskActuator taskActuator){
        // taskId is used only for the log line; a null actuator or task leaves it at its initial
        // value, and the save below runs either way.
        String taskId = "";
        if (null != taskActuator){
            TaskBean task = taskActuator.getTask();
            if (null != task){
                taskId = task.getId();
            }
        }
        if (DLog.isDebug()) {
            DLog.d("TaskActuatorImpl saveTaskActuator, locationType:"+locationType+" taskId:"+ taskId);
        }
        TaskDataImpl.getInstance().saveActuatorTask(locationType, taskActuator);
    }

    /**
     * 查询任务执行器
     */
    public TaskActuator queryTaskActuator(String locationType) {
        return TaskDataImpl.getInstance().queryActuatorTask(locationType);
    }

    /**
     * 更新任务执行者的任务
     */
    public void updateTaskActuator(TaskBean taskBean, String locationType) {
        // When nothing is stored under the location the update is dropped, not created. Otherwise
        // the same actuator object gets the new task and is saved again under the same key.
        TaskActuator taskActuator = queryTaskActuator(locationType);
        if (null == taskActuator) return;
        taskActuator.setTask(taskBean);
        TaskActuatorImpl.getInstance().saveTaskActuator(locationType, taskActuator);
    }
}
