/*
 * Sends tracking events for the task funnel. Each public method maps a UI or lifecycle step to
 * fixed event-type and page-source codes. It then passes them either to trackBeanEvent, which
 * pulls the ids out of a TaskBean, or straight to trackTaskEvent. trackTaskEvent normalizes the
 * task type and entry type through TaskStatisticsManager, falls back to Constant.pubid when no ad
 * publisher id is given, logs in debug builds and hands seven fields to DataAgent.trackTaskEvent.
 * The class keeps no fields of its own; it reads ITaskManger state, and detailCopyPage also writes
 * the copy entry and location types there.
 */
package com.fennenor.traffic.fever.racing.task.model;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.data.DataAgent;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskStatisticsManager;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.util.ArrayList;

/**
 * 任务打点
 */
public class TaskStatistics {
    /**
     * Eager singleton built when the class loads; with no instance fields, every caller shares the
     * same stateless tracker.
     */
    private final static TaskStatistics instance = new TaskStatistics();

    private TaskStatistics() {
    }

    public static TaskStatistics getInstance() {
        return instance;
    }

    /**
     * 任务列表页展示打点 包含单条任务展示
     */
    public void taskListShow(ArrayList<TaskBean> list) {
        // A null list sends nothing, not even the list-level event; an empty list still sends
        // list_show, with an empty ad publisher id that later falls back to Constant.pubid.
        if (list == null) {
            return;
        }
        String enterType = ITaskManger.getInstance().getShowTaskListEnterType();
        // Carries the last bean's ad publisher id out of the loop, so the list_show event is
        // tagged with the last task's id: for beans with ids "a" then "b", list_show reports "b".
        String adPubIdTemp = "";
        for (TaskBean bean : list) {
            String taskId = bean.getId();
            adPubIdTemp = bean.getAdPubId();
            // One event per task, with event "1" and page "1"; the task id is sent as the id and
            // reused as the debug tag, while target id and task type stay null.
            trackTaskEvent(enterType,
                    "1",
                    "1",
                    taskId,
                    null, null,
                    adPubIdTemp, "taskList",taskId);
        }
        // Summary event for the whole list, sent after the per-task events with the literal
        // "list_show" in place of a task id.
        trackTaskEvent(enterType,
                "1",
                "1",
                "list_show",
                null, null,
                adPubIdTemp, "taskList","list_show");
    }

    /**
     * 任务列表点击关闭打点
     */
    public void taskListClose() {
        // Uses event "14" and page "0", the same codes as close() for a single task, told apart by
        // the "list_close" id and the list's task type.
        String taskType = ITaskManger.getInstance().getShowTaskListType();
        String entryType = ITaskManger.getInstance().getShowTaskListEnterType();
        String taskId = "list_close";
        trackTaskEvent(entryType,
                "14",
                "0",
                taskId,
                null, taskType,
                null, "taskListClose", taskId);
    }

    /**
     * 展示单条任务打点
     */
    public void singleTaskShow(TaskBean taskBean, String extraName) {
        // extraName only ends up in the countNode text, which appears in the debug log but is not
        // reported; a null extraName gives "show null".
        String countNode = "show " + extraName;
        trackBeanEvent(taskBean,
                "1",
                "4",
                countNode);
    }


    /**
     * 任务关闭打点
     */
    public void close(TaskBean taskBean, String extraName) {
        String countNode = "close " + extraName;
        trackBeanEvent(taskBean,
                "14",
                "0",
                countNode);
    }

    /**
     * 任务详情页或复制页展示打点
     */
    public void detailCopyPage(TaskBean taskBean) {
        // Without a current branch nothing is tracked, so neither the page event nor the copy
        // entry state is recorded.
        TaskBranchBean branchBean = TaskTools.getCurrentTaskBranch(taskBean);
        if (branchBean == null) {
            return;
        }
        String pageSource = null;
        String countNode = "";
        String page = "2";
        // A non-empty detail copy selects the copy page (event "11", source "3"); otherwise the
        // detail page is tracked (event "2", source "2").
        if (!TextUtils.isEmpty(branchBean.getDetailCopy())) {
            pageSource = "3";
            countNode = " copy page";
            page = "11";
            // The copy page also stores the bean's entry and location types in ITaskManger before
            // the event is sent.
            ITaskManger.getInstance().setCopyEnterType(taskBean.getEnterType());
            ITaskManger.getInstance().setCopyLocationType(taskBean.getShowLocationType());
        } else {
            pageSource = "2";
            countNode = " detail page";
        }
        trackBeanEvent(taskBean,
                page,
                pageSource,
                countNode);
    }

    /**
     * 复制数据打点
     */
    public void copyData(TaskBean taskBean) {
        // Copy action: event "4" with page source "3", the same source code as the copy page view.
        trackBeanEvent(taskBean,
                "4",
                "3",
                "copy data");
    }


    /**
     * 任务开始执行打点
     */
    public void start(TaskBean taskBean) {
        // Lifecycle events all use page source "0", with event codes start 3, install 5, running
        // 6, openWeb 7, openTarget 8, complete 9, rewards 10, openBrowser 12, openSystemBrowser
        // 13.
        trackBeanEvent(taskBean,
                "3",
                "0",
                "start");
    }

    /**
     * 任务安装打点
     */
    public void install(TaskBean taskBean) {
        trackBeanEvent(taskBean,
                "5",
                "0",
                "install");
    }

    /**
     * 任务运行打点
     */
    public void running(TaskBean taskBean) {
        trackBeanEvent(taskBean,
                "6",
                "0",
                "running");
    }

    /**
     * 任务完成打点
     */
    public void complete(TaskBean taskBean) {
        trackBeanEvent(taskBean,
                "9",
                "0",
                "complete");
    }

    /**
     * 任务奖励打点
     */
    public void rewards(TaskBean taskBean) {
        trackBeanEvent(taskBean,
                "10",
                "0",
                "rewards");
    }


    /**
     * 任务详情点击打开第三方应用
     */
    public void openTarget(TaskBean taskBean) {
        trackBeanEvent(taskBean,
                "8",
                "0",
                "openTarget");
    }

    /**
     * 打开内部网页打点
     */
    public void openWeb(TaskBean taskBean) {
        trackBeanEvent(taskBean,
                "7",
                "0",
                "openWeb");
    }

    /**
     * 拉起浏览器页面打点
     */
    public void openBrowser(TaskBean taskBean) {
        trackBeanEvent(taskBean,
                "12",
                "0",
                "openBrowser");
    }

    /**
     * 点击打开系统浏览 打点
     */
    public void openSystemBrowser(TaskBean taskBean) {
        trackBeanEvent(taskBean,
                "13",
                "0",
                "openSystemBrowser");
    }

    /**
     * 游戏界面 listener回调 打点
     */
    public void gameWindowEvent(String windowType) {
        // The window type is mapped to an event code by TaskStatisticsManager; no task bean is
        // involved, so entry type, task type and ad id start as null.
        String eventType = TaskStatisticsManager.getInstance()
                .windowTypeToEventType(windowType);
        trackTaskEvent(null,
                eventType,
                "0",
                "enter_show",
                null, null,
                null, "gameWindowEvent", "enter_show");
    }

    /**
     * 从bean对象取出打点公共参数后上报
     */
    private void trackBeanEvent(TaskBean taskBean,
                                String eventType,
                                String pageSource,
                                String countNode) {
        // If taskBean is null, all five stay null and the event is still sent with only its codes.
        String targetId = null;
        String taskType = null;
        String enterType = null;
        String taskId = null;
        String adPubId = null;
        if (taskBean != null) {
            enterType = taskBean.getEnterType();
            taskId = taskBean.getId();
            adPubId = taskBean.getAdPubId();
            TaskContentBean contentBean = taskBean.getTaskContent();
            // Task type and target id are filled only when the bean has content; the target id is
            // worked out by TaskStatisticsManager from the bean, the content and the task type.
            if (contentBean != null) {
                taskType = contentBean.getTaskType();
                targetId = TaskStatisticsManager.getInstance()
                        .getTargetId(taskBean, contentBean, taskType);
            }
        }
        // taskId is passed twice: once as the reported id and once as the tag shown in the debug
        // log.
        trackTaskEvent(enterType,
                eventType,
                pageSource,
                taskId,
                targetId,
                taskType,
                adPubId, countNode,
                taskId);
    }

    /**
     * 公共参数组装后上报
     */
    private void trackTaskEvent(String enterType,
                                String eventType,
                                String pageSource,
                                String taskId,
                                String targetId,
                                String taskType,
                                String adPubId, String extra,
                                String tag) {
        // Both task type and entry type go through TaskStatisticsManager before reporting,
        // including when they arrive as null.
        taskType = TaskStatisticsManager.getInstance()
                .getTaskType(taskType);
        enterType = TaskStatisticsManager.getInstance()
                .getTaskEnterType(enterType);
        // A null or empty ad publisher id is replaced by the global Constant.pubid.
        if (TextUtils.isEmpty(adPubId)) {
            adPubId = Constant.pubid;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig countNode:" + extra + "  enterType:" + enterType + "  eventType:" + eventType + "  page:" + pageSource + "  targetId:" + targetId
                    + "  taskType:" + taskType + "  taskId:" + tag +" adPubId:"+adPubId);
        }
        // extra and tag are not forwarded; they exist only for the debug log above.
        DataAgent.trackTaskEvent(enterType, eventType, pageSource, taskId, targetId, taskType, adPubId);
    }


    static class TaskPage {

    }

    /**
     * String event codes 201–205, a separate range from the 1–14 codes written inline in this
     * class.
     */
    public static class TaskEventType {
        public final static String PRE_SHOW_WINDOW = "201";
        public final static String PRE_CLICK_VIDEO = "202";
        public final static String PRE_CLICK_OFFER = "203";
        public final static String PRE_CLICK_CLOSE = "204";
        public final static String PRE_SHOW_WINDOW_NO_TASK = "205";
    }
}
