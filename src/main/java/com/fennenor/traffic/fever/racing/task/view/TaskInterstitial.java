/*
 * Dialog that shows a task template in a transparent WebView, with a close button and an ad label
 * on top. The constructor saves the actuator under the SDK interstitial location and sets the
 * interstitial flag in ITaskManger. Only when the task has a current branch does it go on to
 * choose the template and size from the content's interstitial style and the branch's rule flag,
 * build the layout and install the dismiss listener. showTask renders the template, shows the
 * dialog and records a show. Dismissal resets the flags, preloads a task, reports a close when
 * allowed and clears the manager's dialog.
 */
package com.fennenor.traffic.fever.racing.task.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.TaskViewListener;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskActuatorManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskManager;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.presenter.TaskActuatorImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskPresenterImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskWebActivityImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;

public class TaskInterstitial extends Dialog implements View.OnClickListener, TaskView {

    private TaskActuator taskActuator;
    private TaskViewListener viewListener;
    private ImageView ivClose;
    private String templateName;
    private WebView webView;

    /**
     * The task must not be null. When it has no current branch, the template, layout and dismiss
     * listener are never set up, but the actuator is already saved and the interstitial flag is
     * already true.
     */
    public TaskInterstitial(Activity activity, int theme, TaskBean task,
                            TaskActuator taskActuator, TaskViewListener listener) {
        super(activity, theme);
        this.taskActuator = taskActuator;
        this.viewListener = listener;
        saveActuator(taskActuator);
        ITaskManger.getInstance().setShowInterstitial(true);
        TaskContentBean contentBean = task.getTaskContent();
        TaskBranchBean branchBean = TaskTools.getCurrentTaskBranch(task);
        if (branchBean != null) {
            matchTemplateName(contentBean, branchBean);
            boolean hasRule = branchBean.isShowRule();
            calculateViewSize(activity, contentBean, hasRule);
            setOnDismissListener(getOnDismissListener());
        }
    }

    private void saveActuator(TaskActuator taskActuator) {
        TaskActuatorImpl.getInstance().saveTaskActuator(TaskShowLocationType.SDK_INTERSTITIAL, taskActuator);
    }

    // Sizes are in dp, or MATCH_PARENT
    private void calculateViewSize(Activity activity, TaskContentBean contentBean, boolean hasRule) {
        int width = 452;
        int height = 254;

        if (hasRule) {
            if (TaskTools.isPortrait(activity)) {
                width = 254;
                height = 452;
            }
        } else {
            width = 320;
            height = 250;
        }

        String sdkInterStyle = contentBean.getSdkInterStyle();
        if (TaskConstant.LocationStyle.PHOTO_STYLE.equals(sdkInterStyle)
                || TaskConstant.LocationStyle.PHOTO_TEXT_STYLE.equals(sdkInterStyle)) {
            if (DeviceUtil.isPad(activity)) {
                if (TaskTools.isPortrait(activity)) {
                    width = 480;
                    height = 854;
                } else {
                    width = 854;
                    height = 480;
                }
            } else {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        // MATCH_PARENT is passed through untouched because converting it would no longer yield
        // that value.
        width = width == ViewGroup.LayoutParams.MATCH_PARENT ? width : DeviceUtil.dip2px(activity, width);
        height = height == ViewGroup.LayoutParams.MATCH_PARENT ? height : DeviceUtil.dip2px(activity, height);
        initView(activity, width, height);
    }


    /**
     * The root fills the dialog and the container is centered in it at the computed size, so fixed
     * sizes show as a centered card.
     */
    private void initView(Activity activity, int width, int height) {
        //Root layout
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.setLayoutParams(rootParams);

        // Background container
        FrameLayout adContainer = new FrameLayout(getContext());
        if (DLog.isDebug()) {
            DLog.d("interstitial width:" + width + " height:" + height);
        }
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
        adContainer.setLayoutParams(containerParams);
        adContainer.setBackgroundColor(Color.TRANSPARENT);
        // The rule is added after setLayoutParams and still applies, because the container holds
        // this same params object.
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        // Add webView.
        if (webView == null) {
            webView = new WebView(getContext());
        }
        /*
        Init setting of webView
         */
        TaskWebActivityImpl.getInstance().initWebView(activity, webView, false, null);
        // The WebView settings and the JS module must be ready before showTask loads the template
        // into this WebView.
        TaskWebActivityImpl.getInstance().registerJsModule();

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnTouchListener(getOnTouchListener());
        adContainer.addView(webView);

        // close Btn
        if (ivClose == null) {
            ivClose = new ImageView(getContext());
        }
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ivClose.setOnClickListener(this);
        closeParams.gravity = Gravity.END;
        int margin = DeviceUtil.dip2px(getContext(), 8);
        closeParams.setMargins(0, margin, margin, 0);
        ivClose.setLayoutParams(closeParams);
        ivClose.setImageResource(R.mipmap.simgamestraffic_task_close);
        adContainer.addView(ivClose);

        // Style 1 when both sides are fixed sizes, which covers every non-photo case and photo
        // styles on a pad; style 0 when the dialog is full screen.
        int labelStyle = 0;
        if (width != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.MATCH_PARENT) {
            labelStyle = 1;
        }
        adContainer.addView(TaskManager.getInstance().getAdLabel(getContext(), labelStyle));
        rootLayout.addView(adContainer);
        setContentView(rootLayout);
    }


    /**
     * The style takes precedence: photo, then photo-text, and only for other styles does the
     * branch's rule flag choose between the rule and description templates.
     */
    private void matchTemplateName(TaskContentBean contentBean, TaskBranchBean branchBean) {
        String sdkInterStyle = contentBean.getSdkInterStyle();
        if (TaskConstant.LocationStyle.PHOTO_STYLE.equals(sdkInterStyle)) {
            templateName = TaskConstant.LocationTemplateName.INTERS_PHOTOS;
        } else if (TaskConstant.LocationStyle.PHOTO_TEXT_STYLE.equals(sdkInterStyle)) {
            templateName = TaskConstant.LocationTemplateName.INTERS_TEXT;
        } else {
            if (branchBean != null
                    && branchBean.isShowRule()) {
                templateName = TaskConstant.LocationTemplateName.INTERS_RULE;
            } else {
                templateName = TaskConstant.LocationTemplateName.INTERS_DESC;
            }
        }

    }

    /**
     * Only the close button dismisses the dialog, which runs the dismiss listener.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v == ivClose) {
                dismiss();
            }
        }
    }

    /**
     * The template is rendered before the dialog is shown. The show is counted only while the
     * actuator is still held, so after a dismiss it is not counted again.
     */
    public void showTask() {
        TaskPresenterImpl.getInstance().showTask(webView, templateName, false);
        show();
        if (taskActuator != null) {
            TaskBean task = taskActuator.getTask();
            TaskStatistics.getInstance().singleTaskShow(task, "interstitial");
        }
    }

    /**
     * Attach and detach only relay to the view listener; the statistics and flags are handled by
     * showTask and the dismiss listener.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewListener != null) {
            viewListener.onClose();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewListener != null) {
            viewListener.onShow();
        }
    }

    /**
     * Resets both pop flags and preloads a task. A close is reported only when neither a single
     * task is executing nor a detail page is showing. The actuator is nulled afterwards, so a
     * repeated dismiss reports no second close.
     */
    private OnDismissListener getOnDismissListener() {
        return new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DLog.isDebug()) {
                    DLog.d("Task_PeiQiPig pop window dismiss,execute:"
                            + TaskActuatorManager.getInstance().isExecuteSingleTask());
                }
                ITaskManger.getInstance().setShowIntersPop(false);
                ITaskManger.getInstance().setShowInterstitial(false);
                TaskPresenterImpl.getInstance().preloadTask(false);
                if (taskActuator != null) {
                    TaskBean task = taskActuator.getTask();
                    if (!TaskActuatorManager.getInstance().isExecuteSingleTask()
                            && !TaskActuatorManager.getInstance().isShowDetailIng()) {
                        TaskStatistics.getInstance().close(task, TaskShowLocationType.SDK_INTERSTITIAL);
                    }
                    taskActuator = null;
                }
                TaskManager.getInstance().clearShowDialog();
            }
        };
    }

    // Blocks scrolling of the web content
    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE keeps the WebView from seeing drags, while down and up
                // still reach it, so taps keep working.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        };
    }

    /**
     * Releases the WebView and drops the references without dismissing the dialog. The close
     * button stays in the layout; only the field is cleared.
     */
    public void recycle() {
        if (DLog.isDebug()) {
            DLog.d("task recycle interstitial resource");
        }
        if (webView != null) {
            TaskTools.clearWebView(webView);
            webView = null;
        }
        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (viewListener != null) {
            viewListener = null;
        }
        if (ivClose != null) {
            ivClose = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }

}
