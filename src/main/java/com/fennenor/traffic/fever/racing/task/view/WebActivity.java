/*
 * onCreate makes the window full screen and builds a single WebView with the JS bridge. It then
 * shows either the detail page of the task held by the actuator for the given location, or the
 * list. listShown and detailShown record what this instance has shown and drive Back: a detail
 * opened over the list returns to the list, and anything else closes. onResume and onRestart
 * re-run the task checks on return from a target app or share, and onDestroy releases the manager
 * flags and the WebView.
 */
package com.fennenor.traffic.fever.racing.task.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fennenor.traffic.fever.racing.task.TaskAgent;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskActuatorManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskManager;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.presenter.TaskActuatorImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskCheck;
import com.fennenor.traffic.fever.racing.task.presenter.TaskPresenterImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskWebActivityImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;

/**
 * The task list ("taskListKey") or one task's detail page ("taskDetailKey" with the location of
 * its actuator, "locationTypeKey"), from the downloaded template in a full-screen WebView. The
 * pages talk to OfferModule through the JS bridge.
 */
public class WebActivity extends Activity implements IWebActivity {
    /** The list impression was counted. */
    public boolean isBack = false;
    /** The page shows a rule overlay, which Back closes first. */
    public boolean showRule = false;
    private WebView webView;
    /**
     * Set once the list is shown. It also decides whether the list-close statistic is sent.
     */
    private boolean listShown;
    /**
     * True while the detail page is on top, and cleared when the list is shown again.
     */
    private boolean detailShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskTools.setWindowFullScreen(this);
        TaskManager.getInstance().stableScreen(this);
        // Must come before either show call, since both load into webView.
        initContentView();
        Intent intent = getIntent();
        if (intent.getBooleanExtra(TaskConstant.TASK_DETAIL_KEY, false)) {
            TaskActuator actuator = TaskActuatorImpl.getInstance().queryTaskActuator(intent.getStringExtra(TaskConstant.LOCATION_TYPE_KEY));
            TaskBean task = actuator == null ? null : actuator.getTask();
            // When there is no actuator for that location, or no task in it, the activity closes
            // at once without sending statistics.
            if (task == null) {
                finish();
                return;
            }
            showDetailPage(task, TaskTools.getCurrentTaskBranch(task));
        } else {
            showTaskList();
        }
    }

    @Override
    public void initContentView() {
        webView = new WebView(this);
        TaskWebActivityImpl.getInstance().initWebView(this, webView, false, null);
        TaskWebActivityImpl.getInstance().registerJsModule();
        setContentView(webView);
    }

    @Override
    public void showTaskList() {
        listShown = true;
        // Cleared so that Back on the list closes the activity instead of reloading the list.
        detailShown = false;
        TaskPresenterImpl.getInstance().showTask(webView, null, false);
    }

    @Override
    public void showDetailPage(TaskBean task, TaskBranchBean branch) {
        detailShown = true;
        TaskStatistics.getInstance().detailCopyPage(task);
        TaskPresenterImpl.getInstance().showTask(webView, null, true);
    }

    /**
     * Back from the target: a task whose time is up completes, and its reward is announced.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TaskCheck.getInstance().checkTaskExperienceTime(true);
        TaskShowMsg.getInstance().showRewardsMsg(this);
    }

    /**
     * Back from a share started here: the share counts as the game's own restart does.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        TaskAgent.onRestart();
    }

    @Override
    public void onBackPressed() {
        if (showRule) {
            showRule = false;
            // Reloading the page is how the rule overlay is closed.
            webView.reload();
        } else if (detailShown && listShown) {
            showTaskList();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared flags that mark a detail page or the list as showing, so either can be
        // opened again after this activity ends.
        TaskActuatorManager.getInstance().setDestroy(true);
        TaskActuatorManager.getInstance().setShowDetailIng(false);
        ITaskManger.getInstance().setShowTaskListIng(false);
        if (listShown) {
            TaskStatistics.getInstance().taskListClose();
        }
        TaskTools.clearWebView(webView);
        // Nulled after teardown so nothing uses the destroyed view.
        webView = null;
    }
}
