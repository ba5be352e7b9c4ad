/*
 * Shows a task as an interstitial Dialog: a centred frame holds a WebView, a close button and an
 * ad label. The constructor saves the actuator under the pop-window location type from
 * ITaskManger, then uses the task's current branch to choose the template and the size and to
 * build the views. showTask loads the template, shows the dialog and records a show. On dismiss
 * the pop flags are cleared, tasks are preloaded, a close is reported unless a single task is
 * executing or a detail page is showing, and the manager's dialog reference is released. recycle
 * frees the views separately and does not dismiss.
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
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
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

public class TaskPopWindow extends Dialog implements View.OnClickListener,TaskView {

    private static final String TAG = "TaskPopWindow";
    private ImageView ivClose;
    private WebView webView;
    private RelativeLayout container;
    private String templateName;
    private TaskActuator taskActuator;

    /**
     * If the task has no current branch, no views, template or dismiss listener are set.
     */
    public TaskPopWindow(Activity activity, int themeResId,
                         TaskBean task, TaskActuator actuator) {
        super(activity, themeResId);
        taskActuator = actuator;
        saveActuator(actuator);
        TaskBranchBean branchBean = TaskTools.getCurrentTaskBranch(task);
        if (branchBean != null) {
            matchTemplateName(branchBean);
            boolean hasRule = branchBean.isShowRule();
            calculateViewSize(activity, hasRule);
            setOnDismissListener(getOnDismissListener());
        }
    }

    //有规则时 452*254 dp（竖屏 254*452 dp），没有规则时 320*250 dp
    private void calculateViewSize(Activity activity, boolean hasRule) {
        // Traced: with a rule in portrait the size is 254×452 dp, with a rule in landscape 452×254
        // dp, and without a rule 320×250 dp in either orientation.
        int widthDp = 452;
        int heightDp = 254;
        if (hasRule) {
            if (TaskTools.isPortrait(activity)) {
                widthDp = 254;
                heightDp = 452;
            }
        } else {
            widthDp = 320;
            heightDp = 250;
        }
        initView(activity, DeviceUtil.dip2px(activity, widthDp), DeviceUtil.dip2px(activity, heightDp), hasRule);
    }

    /**
     * The container fills the window; the frame is centred in it at width×height pixels. Inside
     * the frame the WebView fills the area, the close button sits top-end with 8 dp margins, and
     * the ad label is on top.
     */
    private void initView(Activity activity, int width, int height, boolean hasRule) {
        //最大的布局 充满window
        if (container == null) {
            container = new RelativeLayout(getContext());
        }
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(containerParams);


        //这一层是 容纳 webView 的底层布局 这样关闭按钮的布局就可以和webView 平级 防止关闭按钮被webView 挡住
        FrameLayout frameLayout = new FrameLayout(getContext());
        // The same frameParams object gets CENTER_IN_PARENT below, so the rule still takes effect.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(width, height);
        frameLayout.setLayoutParams(frameParams);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);

        frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (webView == null) {
            webView = new WebView(getContext());
        }

        TaskWebActivityImpl.getInstance().initWebView(activity, webView, false, null);
        //构建处理JS的模块对象
        TaskWebActivityImpl.getInstance().registerJsModule();

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);

        webView.setBackgroundColor(Color.TRANSPARENT);

        // Drag gestures on the WebView are consumed by getOnTouchListener, so the content does not
        // scroll.
        webView.setOnTouchListener(getOnTouchListener());
        frameLayout.addView(webView);

        if (ivClose == null) {
            ivClose = new ImageView(getContext());
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A click on the close button reaches onClick, which dismisses the dialog and so runs the
        // dismiss listener.
        ivClose.setOnClickListener(this);
        //gravity 参数设置 位置
        params.gravity = Gravity.END;
        int margin = DeviceUtil.dip2px(getContext(), 8);
        params.setMargins(0, margin, margin, 0);

        ivClose.setLayoutParams(params);

        // The white close icon is used only for a rule layout in portrait; every other case uses
        // the black one.
        if (hasRule && TaskTools.isPortrait(getContext())) {
            ivClose.setImageResource(R.mipmap.simgamestraffic_task_white_close);
        } else {
            ivClose.setImageResource(R.mipmap.simgamestraffic_task_blackclose);
        }
        frameLayout.addView(ivClose);

        // labelStyle is 0 only when a side equals MATCH_PARENT.
        int labelStyle = 1;
        if (width == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.MATCH_PARENT) {
            labelStyle = 0;
        }
        frameLayout.addView(TaskManager.getInstance().getAdLabel(getContext(), labelStyle));

        container.addView(frameLayout);
        // The container, with the frame just added, becomes the dialog's content on each build.
        setContentView(container);

    }

    /**
     * A null branch or a branch without a rule both select INTERS_DESC.
     */
    private void matchTemplateName(TaskBranchBean branchBean) {
        //Template Name
        if (branchBean != null && branchBean.isShowRule()) {
            templateName = TaskConstant.LocationTemplateName.INTERS_RULE;
        } else {
            templateName = TaskConstant.LocationTemplateName.INTERS_DESC;
        }
    }


    @Override
    public void onClick(View v) {
        // Only the close button dismisses; other views that reach this listener are ignored.
        if (v != null && (v == ivClose)) {
            dismiss();
        }
    }

    @Override
    public void showTask() {
        TaskPresenterImpl.getInstance().showTask(webView, templateName, false);
        // The template is loaded into the WebView before the dialog is shown; the show statistic
        // is sent only while an actuator is held.
        show();
        if (taskActuator != null) {
            TaskBean task = taskActuator.getTask();
            TaskStatistics.getInstance().singleTaskShow(task, "PopWindow");
        }
    }

    private void saveActuator(TaskActuator actuator) {
        // The location type is read from ITaskManger when the dialog is built, so the actuator is
        // keyed by whichever placement opened this pop.
        String locationType = ITaskManger.getInstance().getShowPopWindowLocationType();
        TaskActuatorImpl.getInstance().saveTaskActuator(locationType, actuator);
    }

    /**
     * 正常关闭PopWindow的回调
     *
     */
    private DialogInterface.OnDismissListener getOnDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DLog.isDebug()) {
                    DLog.d("TaskPopWindow pop window dismiss");
                }
                ITaskManger.getInstance().setShowIntersPop(false);
                TaskActuatorManager.getInstance().setShowBannerRule(false);
                //每次在关闭 popWindow 的时候预拉取任务
                TaskPresenterImpl.getInstance().preloadTask(false);

                if (taskActuator != null) {
                    TaskBean task = taskActuator.getTask();
                    // No close statistic is sent while a single task is executing.
                    if (!TaskActuatorManager.getInstance().isExecuteSingleTask()) {
                        String locationType;
                        //pop 来自 banner 时，把 banner 任务的 pop 标记设置为 false
                        if (TaskShowLocationType.SDK_BANNER.equals(ITaskManger.getInstance().getShowPopWindowLocationType())) {
                            locationType = TaskShowLocationType.POP_WINDOW;
                            task.setBannerPopWindow(false);
                            TaskActuatorImpl.getInstance().updateTaskActuator(task, TaskShowLocationType.SDK_BANNER);
                        } else {
                            locationType = ITaskManger.getInstance().getShowPopWindowLocationType();
                        }
                        // The close is not counted while a detail page is showing.
                        if (!TaskActuatorManager.getInstance().isShowDetailIng()) {
                            TaskStatistics.getInstance().close(task, locationType);
                        }
                    }
                    // Nulling the actuator means a second dismiss callback sends no further close
                    // statistic.
                    taskActuator = null;
                }
                //每次pop window关闭的时候清空弹窗的引用
                TaskManager.getInstance().clearShowDialog();
            }
        };
    }

    /**
     * 拦截 webView 的滑动事件
     */
    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true only for ACTION_MOVE, which consumes drags; taps and other actions
                // return false and go on to the WebView.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        };
    }

    /**
     * Public and separate from dismiss: it empties the container and clears the WebView, but
     * leaves the dialog in whatever state it is in.
     */
    public void recycle() {
        if (DLog.isDebug()) {
            DLog.d("task recycle popWidow resource");
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (webView != null) {
            TaskTools.clearWebView(webView);
            webView = null;
        }

        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (ivClose != null) {
            ivClose = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }

}
