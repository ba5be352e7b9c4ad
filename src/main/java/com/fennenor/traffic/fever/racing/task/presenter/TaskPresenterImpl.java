/*
 * Entry point for the task feature, forwarding each call to its helper: TaskInitImpl for startup,
 * TaskHasImpl for availability, TaskPresenterManager for preloading and selection, TaskDataImpl
 * for caches and packaging, TaskTemplateImpl for template paths. loadTask caches its choice per
 * show location, so repeated loads for a location return the cached object.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import android.app.Activity;
import android.webkit.WebView;

import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.manager.TaskPresenterManager;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskTemplateImpl;
import com.fennenor.traffic.fever.racing.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class TaskPresenterImpl {

    private static final TaskPresenterImpl instance = new TaskPresenterImpl();
    private TaskPresenterImpl() {}
    public static TaskPresenterImpl getInstance() {
        return instance;
    }

    /**
     * Created lazily on first submit and shared by all callers; being single-threaded, it runs
     * submitted runnables one at a time in submission order.
     */
    private static ScheduledExecutorService executor;
    /**
     * 提交任务
     */
    public static synchronized void submitTask(final Runnable runnable) {
        // The method is static synchronized, so two threads cannot each create an executor; a
        // failure from submit, such as a rejection, is logged instead of thrown.
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        try {
            executor.submit(runnable);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 初始化任务
     */
    public void initTask() {
        new TaskInitImpl().initTask();
    }

    /**
     * 根据场景位置和任务类型返回任务可用信息
     *
     * @param taskType         任务类型
     * @param showLocationType 场景位置
     */
    public boolean hasTask(boolean isReady, String taskType, String showLocationType) {
        return TaskHasImpl.getInstance().hasTask(taskType, showLocationType, isReady);
    }

    /**
     * 预加载任务
     */
    public void preloadTask(boolean isSync) {
        // Synchronous preloading runs on the caller's thread and lets exceptions through; the
        // asynchronous path catches them inside the runnable.
        if (isSync) {
            TaskPresenterManager.getInstance().preloadTask();
            return;
        }
        try {
            // 异步预加载
            submitTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        TaskPresenterManager.getInstance().preloadTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载任务
     */
    public Object loadTask(boolean isReady, String taskType, String showLocationType) {
        TaskDataImpl dataImpl = TaskDataImpl.getInstance();
        // A cached entry for this location skips selection entirely, so taskType and isReady have
        // no effect once something is cached.
        Object cachePrepareTask = dataImpl.queryShowTask(showLocationType);
        if (cachePrepareTask != null) {
            if (DLog.isDebug()) {
                DLog.d("task load prepare Task");
            }
            return cachePrepareTask;
        }
        ArrayList<TaskBean> todayTaskList = dataImpl.queryTodayTask();
        Object taskBean = TaskPresenterManager.getInstance().loadTask(todayTaskList, isReady, taskType, showLocationType);
        // The result, even null, is put into a new map holding only this location and handed to
        // saveShowTask.
        HashMap<String, Object> cacheMap = new HashMap<>(9);
        cacheMap.put(showLocationType, taskBean);
        dataImpl.saveShowTask(cacheMap);
        return taskBean;
    }

    /**
     * 将任务打包为字符串
     */
    public String packageTask(boolean isReady, Object taskOrList) {
        return TaskDataImpl.getInstance().packageTask(isReady, taskOrList);
    }

    /**
     * 用任务模板展示内容
     */
    public void showTask(WebView taskView, String locationType, boolean isFile) {
        // The template path is resolved even when taskView is null, but it is loaded only into a
        // non-null view.
        String templatePath = TaskTemplateImpl.getInstance().getTemplateLocalLoadPath(locationType, isFile);
        if (taskView != null) {
            if (DLog.isDebug()) {
                DLog.d("TaskPresenterImpl templatePath:" + templatePath);
            }
            taskView.loadUrl(templatePath);
        }
    }

    /**
     * 执行任务
     */
    public void executeTask(Activity activity, TaskActuator taskActuator, boolean ready) {
        // A null actuator only logs in debug builds; nothing is executed.
        if (taskActuator != null) {
            taskActuator.executeTask(activity, ready);
        } else {
            if (DLog.isDebug()) {
                DLog.d("Task_PeiQiPig taskActuator is null");
            }
        }
    }

}
