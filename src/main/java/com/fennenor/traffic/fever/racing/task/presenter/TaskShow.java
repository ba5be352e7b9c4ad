package com.fennenor.traffic.fever.racing.task.presenter;

import android.app.Activity;
import android.view.View;

import com.fennenor.traffic.fever.racing.task.TaskViewListener;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;

/**
 * 任务展示接口
 */
public interface TaskShow {

    /**
     * 展示横幅
     */
    View showBanner(Activity activity, int bannerSize, TaskViewListener taskViewListener);

    /**
     * 展示原生任务列表
     */
    View showNative(Activity activity, TaskViewListener taskViewListener);

    /**
     * 展示任务列表
     */
    void showTaskList(Activity activity, String showType, String taskEnterType);

    /**
     * 展示插屏任务
     */
    void showInterstitial(Activity activity, String page, TaskViewListener taskViewListener);

    /**
     * 完成任务
     */
    void completeTask(TaskBean taskBean);

    /**
     * 用户激励
     */
    void rewardsUser(Activity activity);

    /**
     * 展示弹窗
     */
    void showPopWindow(Activity activity, String showType, String enterType, String locationType, TaskBean taskBean);

}
