/*
 * Banner view that hosts a WebView showing a task template, sized by a banner style. The
 * constructor saves the actuator under the SDK banner location, then picks a template name and
 * size and builds a container holding the WebView and an ad label; showTask then asks the
 * presenter to render that template into the WebView. Attaching and detaching drive the listener
 * callbacks and the show and close statistics. They share the "shown banner id" kept in
 * TaskActuatorManager: attaching records the current task's id, and detaching releases the
 * WebView, preloads a task and reports a close. The isVisibility flag decides whether that close
 * is reported.
 */
package com.fennenor.traffic.fever.racing.task.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fennenor.traffic.fever.racing.task.TaskEnterType;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.TaskViewListener;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.manager.TaskActuatorManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskManager;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.presenter.TaskActuatorImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskPresenterImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskWebActivityImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;

import java.util.ArrayList;

public class TaskBanner extends RelativeLayout implements TaskView {

    private TaskActuator taskActuator;
    private TaskViewListener listener;
    private String templateName;
    private WebView webView;
    /**
     * Set true on attach (when statistics are recorded) or when the view becomes VISIBLE, and
     * false on INVISIBLE; GONE leaves it unchanged. Detach reports a close only while it is true.
     */
    private boolean isVisibility = false;


    /**
     * Builds no content: no actuator, listener, template name or WebView is set up, so showTask
     * passes a null WebView.
     */
    public TaskBanner(Context context) {
        super(context);
    }

    public TaskBanner(Activity activity, TaskActuator taskActuator, int bannerSize, TaskViewListener listener) {
        super(activity);
        this.listener = listener;
        this.taskActuator = taskActuator;
        saveActuator(this.taskActuator);
        calculateViewSize(activity, bannerSize);
    }

    // 1 = smart banner, 2 = standard banner (the default when 0)
    private void calculateViewSize(Activity activity, int bannerSize) {
        // Any value other than the two style constants, once 0 has been defaulted, matches neither
        // branch and leaves templateName null with no WebView or container built.
        if (bannerSize == 0) {
            bannerSize = TaskConstant.BannerStyle.STYLE_TWO;
        }
        if (TaskConstant.BannerStyle.STYLE_ONE == bannerSize) {
            // Full width through MATCH_PARENT, with only the height computed from the activity.
            int viewHeight = TaskTools.calculateSmartBannerHeight(activity);
            templateName = TaskConstant.LocationTemplateName.BANNER_FULL_WIDTH;
            initView(activity, ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        } else if (TaskConstant.BannerStyle.STYLE_TWO == bannerSize) {
            // Fixed 320 by 50 dp size, converted to pixels before layout.
            int viewWidth = DeviceUtil.dip2px(activity, 320);
            int viewHeight = DeviceUtil.dip2px(activity, 50);
            templateName = TaskConstant.LocationTemplateName.BANNER_SMALL;
            initView(activity, viewWidth, viewHeight);
        }
    }


    private void initView(Activity activity, int width, int height) {

        // The banner itself takes the same size as its inner container.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        if (DLog.isDebug()) {
            DLog.d("banner size,width:" + width + " height:" + height);
        }
        this.setLayoutParams(layoutParams);

        /*
         * Init webView.
         */
        if (webView == null) {
            webView = new WebView(getContext());
        }

        //Init ad container
        FrameLayout adContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(width, height);
        adContainer.setLayoutParams(containerParams);

        /*
         * Init setting of webView.
         */
        TaskWebActivityImpl.getInstance().initWebView(activity, webView, false, null);
        TaskWebActivityImpl.getInstance().registerJsModule();

        // The WebView fills the container.
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        // The label is added after the WebView, so the FrameLayout draws it on top of the web
        // content.
        adContainer.addView(webView);
        adContainer.addView(TaskManager.getInstance().getAdLabel(getContext(), 0));
        this.addView(adContainer);
    }


    /**
     * Only meaningful after the constructor has built a WebView for a known style; after detach,
     * recycle has set webView to null.
     */
    public void showTask() {
        TaskPresenterImpl.getInstance().showTask(webView, templateName, false);
    }


    private void saveActuator(TaskActuator taskActuator) {
        TaskActuatorImpl.getInstance().saveTaskActuator(TaskShowLocationType.SDK_BANNER, taskActuator);
    }

    /**
     * The listener is told of the close before recycle, because recycle drops the listener
     * reference.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onClose();
        }
        // Nulling the actuator here means a later reattach skips the statistics branch of
        // onAttachedToWindow.
        recycle();
        if (isVisibility) {
            isVisibility = false;
            // Preloads the next task, then reports the close for whatever banner id is still
            // recorded as shown.
            TaskPresenterImpl.getInstance().preloadTask(true);
            String bannerId = TaskActuatorManager.getInstance().getShowBannerId();
            if (DLog.isDebug()) {
                DLog.d("onDetachedFromWindow close banner");
            }
            statisticBannerClose(bannerId);
        }
    }

    /**
     * onShow fires on every attach, but statistics are recorded only with an actuator and when no
     * single task is executing. A completed or closed task records nothing. Otherwise a banner id
     * already recorded is closed first, then this task's id replaces it and a show is counted.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (DLog.isDebug()) {
            DLog.d("banner onAttachedToWindow,executeSingleTask:" + TaskActuatorManager.getInstance().isExecuteSingleTask());
        }
        if (listener != null) {
            listener.onShow();
        }
        if (taskActuator != null
                && !TaskActuatorManager.getInstance().isExecuteSingleTask()) {
            isVisibility = true;
            TaskBean bean = taskActuator.getTask();
            if (!TaskTools.isCompleteOrCloseTask(bean)) {
                if (!TextUtils.isEmpty(TaskActuatorManager.getInstance().getShowBannerId())) {
                    if (DLog.isDebug()) {
                        DLog.d("onAttachedToWindow close banner");
                    }
                    statisticBannerClose(TaskActuatorManager.getInstance().getShowBannerId());
                }
                TaskActuatorManager.getInstance().setShowBannerId(bean.getId());
                TaskStatistics.getInstance().singleTaskShow(bean, "banner");
            }
        }

    }

    /**
     * Looks the id up among today's tasks. The shown id is cleared and a close is reported only
     * when the task is found and not complete, so a completed task's id stays recorded.
     */
    private void statisticBannerClose(String bannerId) {
        if (!TextUtils.isEmpty(bannerId)) {
            ArrayList<TaskBean> tasks = TaskDataImpl.getInstance().queryTodayTask();
            TaskBean task = TaskDataImpl.getInstance().queryTask(tasks, bannerId);
            if (task != null && !TaskTools.isCompleteTask(task)) {
                TaskActuatorManager.getInstance().setShowBannerId(null);
                // The enter type is set to SDK_BANNER before the close is reported, so the
                // statistic carries the banner source.
                task.setEnterType(TaskEnterType.SDK_BANNER);
                TaskStatistics.getInstance().close(task, "banner");
            }
        }
    }

    /**
     * Keeps isVisibility in step with visibility changes so that a banner hidden with INVISIBLE
     * reports no close on detach.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            isVisibility = true;
        } else if (visibility == View.INVISIBLE) {
            isVisibility = false;
        }
    }


    /**
     * Releases the WebView through TaskTools and drops every reference. A banner recycled this way
     * cannot show a task again.
     */
    private void recycle() {
        if (DLog.isDebug()) {
            DLog.d("task recycle banner resource");
        }
        if (webView != null) {
            TaskTools.clearWebView(webView);
            webView = null;
        }
        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (listener != null) {
            listener = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }


}
