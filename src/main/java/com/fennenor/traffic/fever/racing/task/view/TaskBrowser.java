/*
 * Full-screen activity that loads the URL passed in its launch intent. onCreate hands each build
 * step to TaskBrowserImpl in a fixed order: window, container, action bar, then a WebView that is
 * given the action bar, and finally loading the URL into the container. Each step's result is kept
 * in a field and passed to the next step, and onDestroy releases them.
 */
package com.fennenor.traffic.fever.racing.task.view;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fennenor.traffic.fever.racing.task.presenter.TaskBrowserImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;

public class TaskBrowser extends Activity {

    private RelativeLayout containerView;
    private ActionBar actionBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists; if the extra is missing this is null and is passed on
        // unchanged to showContentView.
        String webUrl = getIntent().getStringExtra(TaskConstant.WEB_URL_KEY);
        // Fullscreen
        TaskTools.setWindowFullScreen(this);
        // Init content view
        containerView = TaskBrowserImpl.getInstance().initContentView(this, containerView);
        // Init action bar
        actionBar = TaskBrowserImpl.getInstance().showActionBar(this, containerView, actionBar);
        // Init webView
        webView = TaskBrowserImpl.getInstance().initWebView(this, webView, actionBar);
        // Show web content
        TaskBrowserImpl.getInstance().showContentView(this, containerView, webView, webUrl);
    }


    /**
     * Returns null before onCreate has built the WebView and after onDestroy has released it.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeAllViews detaches the WebView, which is then destroyed. Fields are cleared only if
        // the content view was created.
        if (containerView != null) {
            containerView.removeAllViews();
            TaskTools.clearWebView(webView);
            webView = null;
            containerView = null;
            actionBar = null;
        }
    }


}
