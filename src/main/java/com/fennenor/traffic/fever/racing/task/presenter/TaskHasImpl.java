/*
 * Answers whether the daily pool has a task to show for a task type and location. hasTask passes
 * gates in order: the delay time from TaskHasManager, then template presence, then a refresh of
 * the today list. Only after all three does it scan tasks. The first task that matches type and
 * location and that TaskActiveImpl.activeTask accepts gives true.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskTemplateBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskHasManager;
import com.fennenor.traffic.fever.racing.task.model.TaskBaseDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskDownloadImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskTemplateImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.util.ArrayList;

public class TaskHasImpl {

    private static final TaskHasImpl instance = new TaskHasImpl();

    private TaskHasImpl() {}

    public static TaskHasImpl getInstance() {
        return instance;
    }

    /**
     * 每日是否有任务可展示
     *
     * @param taskType 任务类型
     */
    public boolean hasTask(String taskType, String locationType, boolean isReady) {
        // Before the delay has passed nothing else runs, not even the template check or the
        // refresh.
        if (!isDelayTimeArrived()){
            if (DLog.isDebug()){
                DLog.d("task hasTask:false,because not arrival delay time");
            }
            return false;
        }
        // A missing template starts a download, but this call still answers false.
        if (!templateExist()){
            if (DLog.isDebug()){
                DLog.d("task hasTask:false,because template not exist");
            }
            // 没有模板重新下载
            TaskDownloadImpl.getInstance().downloadTemplate();
            return false;
        }
        // The today list is updated before it is queried, so the scan reads the refreshed list.
        updateTodayTask();
        ArrayList<TaskBean> todayTaskList = TaskDataImpl.getInstance().queryTodayTask();
        if (todayTaskList == null || todayTaskList.size() <= 0) {
            if (DLog.isDebug()){
                DLog.d("task task hasTask:false,because todayTaskList is null");
            }
            return false;
        }
        // Null entries and type or location mismatches are skipped; activeTask runs only for tasks
        // passing both, and the loop stops at the first task it accepts.
        for (TaskBean taskBean : todayTaskList) {
            if (taskBean == null){
                continue;
            }
            TaskContentBean taskContent = taskBean.getTaskContent();
            boolean matchType = TaskTools.matchTaskType(taskContent, taskType);
            if (!matchType){
                continue;
            }
            boolean locationMatch = matchLocation(taskBean, locationType, isReady);
            if (!locationMatch){
                continue;
            }
            TaskState taskState = taskBean.getTaskState();
            boolean result = TaskActiveImpl.getInstance().activeTask(taskBean, taskState);
            if (result){
                return true;
            }
        }
        return false;
    }

    private boolean isDelayTimeArrived() {
        return TaskHasManager.getInstance().outDelayTime();
    }

    /**
     * 检测模板是否存在
     */
    public boolean templateExist() {
        // The manager's flag is checked first. Otherwise the default template object stored under
        // DEFAULT_TEMPLATE_KEY supplies the path from which the default template name is derived
        // and passed to existTemplate. The stored object must be a TaskTemplateBean, or the cast
        // throws ClassCastException.
        boolean templateExist = ITaskManger.getInstance().isExistTemplate();
        if (templateExist) {
            return true;
        }
        TaskTemplateBean cacheTaskTemplate = (TaskTemplateBean) TaskBaseDataImpl.getInstance().queryObject(TaskConstant.DEFAULT_TEMPLATE_KEY);
        if (cacheTaskTemplate != null){
            String templatePath = cacheTaskTemplate.getTemplatePath();
            String defaultTemplateName = TaskTemplateImpl.getInstance().getDefaultTemplateName(templatePath);
            return TaskTemplateImpl.getInstance().existTemplate(defaultTemplateName);
        }
        return false;
    }

    private void updateTodayTask() {
        TaskDataImpl.getInstance().updateTodayTask();
    }

    /**
     * 位置是否匹配
     * @param sourceTask 当天任务池中的任务
     */
    private boolean matchLocation(TaskBean sourceTask, String locationType, boolean isReady) {
        return TaskHasManager.getInstance().matchLocationType(sourceTask, locationType, isReady);
    }

}
