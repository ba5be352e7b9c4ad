/*
 * Hosts a WebView that renders a task in the native placement, at 320×250 dp or 640×500 dp on
 * tablets, with an ad label drawn over it. The constructor saves the actuator under SDK_NATIVE,
 * builds the frame and picks the template; the caller then calls showTask to load the template
 * into the WebView. Each time the window becomes visible, the view either counts a first show or,
 * if the task is complete or closed, fetches a new task and rebuilds itself in place. On detach it
 * clears the native-showing flag, preloads tasks, reports one close for a counted show, notifies
 * the listener and drops its references.
 */
package com.fennenor.traffic.fever.racing.task.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.task.TaskEnterType;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.TaskViewListener;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuatorFactory;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskActuatorManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskStatisticsManager;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.presenter.TaskActuatorImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskCheck;
import com.fennenor.traffic.fever.racing.task.presenter.TaskPresenterImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskWebActivityImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;

public class TaskNative extends RelativeLayout implements TaskView {

    private WebView webView;
    //native 模板名称
    private String templateName;
    /**
     * True once a show statistic has been sent for the current task; cleared before a reload so
     * the replacement task's show is counted.
     */
    private boolean countShow = false;
    /**
     * Keeps a close from being reported twice for one show; set back to false whenever a new show
     * is counted.
     */
    private boolean countClose = false;
    private TaskViewListener mListener;
    private TaskActuator taskActuator;

    public TaskNative(Context context) {
        super(context);
    }

    /**
     * The actuator is saved before the views are built, and the template is chosen last; nothing
     * is loaded into the WebView until showTask is called.
     */
    public TaskNative(
            Activity activity,
            TaskBean task,
            TaskActuator actuator,
            TaskViewListener mListener
    ) {
        super(activity);
        taskActuator = actuator;
        this.mListener = mListener;
        saveActuator(actuator);
        calculateViewSize(activity);
        matchNativeTemplateName(task);
    }

    private void calculateViewSize(Activity activity) {
        // Sizes are in dp and become pixels through dip2px; on a tablet both sides double, for
        // example 320×250 becomes 640×500.
        int DEFAULT_WIDTH = 320;
        int DEFAULT_HEIGHT = 250;
        int width = DEFAULT_WIDTH;
        int height = DEFAULT_HEIGHT;
        if (DeviceUtil.isPad(getContext())) {
            width = 640;
            height = 500;
        }

        initView(activity, DeviceUtil.dip2px(activity, width), DeviceUtil.dip2px(activity, height));

    }

    private void initView(Activity activity, int width, int height) {

        // Set on the first build only: on a reload the view keeps the params its parent gave it.
        if (getLayoutParams() == null) {
            setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }

        // A new WebView is created on the first build, and again after reloadNative has set the
        // field to null.
        if (webView == null) {
            webView = new WebView(getContext());
        }
        // The WebView setup and the JS module registration go through shared singletons and run on
        // every build, including each reload.
        TaskWebActivityImpl.getInstance().initWebView(activity, webView, false, null);

        //构建处理JS的模块对象
        TaskWebActivityImpl.getInstance().registerJsModule();

        //所用空间全部被填充
        ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);

        webView.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout frameLayout = new FrameLayout(getContext());
        // The frame takes the computed pixel size, so the MATCH_PARENT WebView fills exactly that
        // area; the label added after it sits above it because FrameLayout draws later children on
        // top.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(width, height);
        frameLayout.setLayoutParams(frameParams);

        frameLayout.addView(webView);
        frameLayout.addView(TaskManager.getInstance().getAdLabel(getContext(), 0));

        if (DLog.isDebug()) {
            DLog.d(" native add webView");
        }
        addView(frameLayout);

    }

    /**
     * An empty style falls back to default; photo picks NATIVE_PHOTOS; default picks NATIVE_RULE
     * or NATIVE_DESC from the branch's isShowRule. Any other style, or a null branch, leaves
     * templateName as it was: null on the first build, the previous task's name on a reload.
     */
    private void matchNativeTemplateName(TaskBean task) {
        //样式类型 可能有 photo default
        String type = task.getTaskContent().getSdkNativeStyle();
        if (TextUtils.isEmpty(type)) {
            type = TaskConstant.LocationStyle.DEFAULT_STYLE;
        }
        //如果 有图片资源
        if (TaskConstant.LocationStyle.PHOTO_STYLE.equals(type)) {
            templateName = TaskConstant.LocationTemplateName.NATIVE_PHOTOS;
        } else if (TaskConstant.LocationStyle.DEFAULT_STYLE.equals(type)) {//default 样式
            TaskBranchBean branchBean = TaskTools.getCurrentTaskBranch(task);
            if (branchBean != null) {
                if (branchBean.isShowRule()) {
                    templateName = TaskConstant.LocationTemplateName.NATIVE_RULE;
                } else {
                    templateName = TaskConstant.LocationTemplateName.NATIVE_DESC;
                }
            }
        }
    }

    @Override
    public void showTask() {
        TaskPresenterImpl.getInstance().showTask(webView, templateName, false);
    }

    private void saveActuator(TaskActuator actuator) {
        // The actuator is stored under the SDK_NATIVE location key rather than a per-view key.
        TaskActuatorImpl.getInstance().saveTaskActuator(TaskShowLocationType.SDK_NATIVE, actuator);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared and tasks are preloaded on every detach, whether or not a show was
        // counted.
        ITaskManger.getInstance().setShowNativeIng(false);
        TaskPresenterImpl.getInstance().preloadTask(true);
        // A close is reported only after a counted show and only once. If a native single task is
        // executing, the statistic is skipped and that flag is cleared instead, which uses it up.
        if (!countClose && countShow) {
            countClose = true;
            if (!TaskActuatorManager.getInstance().isExecuteNativeSingleTask()) {
                TaskStatisticsManager.getInstance().countViewClose();
            } else {
                TaskActuatorManager.getInstance().setExecuteNativeSingleTask(false);
            }
        }
        // The listener is called before recycle, because recycle sets mListener to null.
        if (mListener != null) {
            mListener.onClose();
        }
        // After recycle the WebView, template, listener and actuator are null, so a later
        // visibility event returns early at the actuator check.
        recycle();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only VISIBLE sets the flag here; other values leave it alone, and the flag is cleared
        // only in onDetachedFromWindow.
        if (visibility == View.VISIBLE) {
            ITaskManger.getInstance().setShowNativeIng(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onShow fires on every attach, independently of the show statistic that
        // onWindowVisibilityChanged sends.
        ITaskManger.getInstance().setShowNativeIng(true);
        if (mListener != null) {
            mListener.onShow();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (DLog.isDebug()) {
            DLog.d("task onWindowVisibilityChanged");
        }
        // When visible, the experience-time check runs first; a finished task triggers a reload,
        // and an active one is counted once per countShow cycle.
        if (visibility == View.VISIBLE) {
            if (taskActuator == null) {
                return;
            }
            TaskBean task = taskActuator.getTask();
            if (task == null) {
                return;
            }

            TaskCheck.getInstance().checkTaskExperienceTime(false);
            //如果任务已结束
            if (TaskTools.isCompleteOrCloseTask(task)) {
                if (DLog.isDebug()) {
                    DLog.d("task reload native task");
                }
                // 重新加载新的 native 任务
                countShow = false;
                reloadNative();
            } else if (!countShow) {
                countShow = true;
                countClose = false;
                TaskStatistics.getInstance().singleTaskShow(task, "native");
            }
        }
    }

    /**
     * 刷新native 需要拉取新任务
     */
    private void reloadNative() {
        // The current activity is needed for sizing and WebView setup; without it the old view
        // stays and the next visible event tries again, because the task is still finished.
        if (BaseAgent.currentActivity == null) {
            return;
        }

        TaskPresenterImpl.getInstance().preloadTask(true);

        String showType = ITaskManger.getInstance().getShownNativeType();
        TaskBean task = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, showType, TaskShowLocationType.SDK_NATIVE);

        // Each early return leaves the old view, actuator and template untouched.
        if (task == null) {
            if (DLog.isDebug()) {
                DLog.d("task == null");
            }
            return;
        }
        TaskActuator actuator = TaskActuatorFactory.getTaskActuator(task);
        if (actuator == null) {
            return;
        }
        // The old frame, with its WebView and label, makes room for the one built below.
        this.removeAllViews();
        TaskTools.clearWebView(webView);
        webView = null;
        if (DLog.isDebug()) {
            DLog.d("task new native,taskId:" + task.getId() + " state:" + task.getTaskState());
        }

        // The new task is given its enter type and location before the actuator is stored and the
        // view is rebuilt.
        task.setEnterType(TaskEnterType.SDK_NATIVE);
        actuator.setTask(task);
        task.setShowLocationType(TaskShowLocationType.SDK_NATIVE);
        taskActuator = actuator;
        saveActuator(actuator);
        //模板也要刷新
        calculateViewSize(BaseAgent.currentActivity);
        matchNativeTemplateName(task);
        showTask();

        // countShow was cleared before the reload, so this branch normally runs; it also clears
        // the native single-task flag so that the next detach reports a close for this task.
        if (!countShow) {
            countShow = true;
            countClose = false;
            TaskActuatorManager.getInstance().setExecuteNativeSingleTask(false);
            TaskStatistics.getInstance().singleTaskShow(task, "native");
        }

    }

    /**
     * Drops every reference the view holds; the WebView is cleared before it is released.
     */
    private void recycle() {
        if (DLog.isDebug()) {
            DLog.d("task recycle native resource");
        }
        if (webView != null) {
            TaskTools.clearWebView(webView);
            webView = null;
        }

        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (mListener != null) {
            mListener = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }
}
