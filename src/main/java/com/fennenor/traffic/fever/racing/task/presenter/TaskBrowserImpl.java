/*
 * Builds the browser screen of a TaskBrowser: a custom action bar with back and more buttons, a
 * pop-up menu with refresh, copy-link and open-in-browser items, and a transparent root layout
 * holding a WebView. initWebView reads the title view from the action bar's custom view, so it
 * needs the bar that showActionBar set up. initContentView and initWebView prepare the views, and
 * showContentView loads the URL and attaches them. Click handlers reach back into the activity for
 * its WebView and its launch intent, whose WEB_URL_KEY extra supplies the URL to copy or open
 * externally.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.task.manager.TaskLanguageManager;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.task.view.TaskBrowser;
import com.fennenor.traffic.fever.racing.task.view.TaskShowMsg;
import com.fennenor.traffic.fever.racing.utils.DLog;

public class TaskBrowserImpl {
    private static final TaskBrowserImpl instance = new TaskBrowserImpl();

    private TaskBrowserImpl(){}

    public static TaskBrowserImpl getInstance() {
        return instance;
    }

    public ActionBar showActionBar(TaskBrowser activity, View popupWindowAnchor, ActionBar actionBar){
        // Setup runs only when the passed actionBar is null, so calling again with the returned
        // bar reuses it without inflating or binding listeners twice. A null activity returns the
        // passed value, and an activity without an action bar returns null.
        if(null!=activity){
            //设置ActionBar
            if(null == actionBar) {
                actionBar = activity.getActionBar();
                if (null != actionBar){
                    setupActionBar(activity,actionBar);
                    bindActionBarClicks(activity,popupWindowAnchor,actionBar);
                }
            }
        }
        return actionBar;
    }


    private void setupActionBar(Activity activity,ActionBar actionBar) {
        // Fills the bar with the inflated layout at full width and height. DISPLAY_SHOW_CUSTOM as
        // the only display option leaves just the custom view visible.
        actionBar.setIcon(R.mipmap.simgamestraffic_task_white_back);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the bar gets no custom view and is not shown; bindActionBarClicks
        // then finds no custom view and binds nothing.
        if (null == inflater) return;

        View actionBarView = inflater.inflate(R.layout.simgamestraffic_task_actionbar_view, null);
        actionBar.setCustomView(actionBarView, layoutParams);

        View customView = actionBar.getCustomView();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        customView.findViewById(R.id.simgamestraffic_task_actionbar_more);
        customView.findViewById(R.id.simgamestraffic_task_actionbar_title);
        actionBar.show();
    }

    /**
     * 给ActionBar的按钮绑定事件
     */
    private void bindActionBarClicks(final TaskBrowser activity, final View popupWindowAnchor, final ActionBar actionBar) {
        View customView = actionBar.getCustomView();
        if(null == customView) return;

        final ImageView backButton = customView.findViewById(R.id.simgamestraffic_task_actionbar_back);
        final ImageView moreButton = customView.findViewById(R.id.simgamestraffic_task_actionbar_more);

        // One listener serves both buttons and tells them apart by identity with the views looked
        // up above.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v==backButton){
                    if(null != activity) {
                        WebView webView = activity.getWebView();
                        goBackOrFinish(activity, webView);
                    }
                } else if(v==moreButton){
                    // 点击菜单后, 菜单上面显示的位置和右方的位置;
                    showMoreMenu(activity,popupWindowAnchor,actionBar);
                }
            }
        };
        backButton.setOnClickListener(listener);
        moreButton.setOnClickListener(listener);
    }

    /**
     * Back first walks the WebView's own history, and only when there is none does it finish the
     * activity. With a null WebView, neither happens.
     */
    private void goBackOrFinish(Activity activity, WebView webview) {
        if(null != webview){
            if(webview.canGoBack()){
                webview.goBack();
            }else if(null != activity){
                activity.finish();
            }
        }
    }

    private void showMoreMenu(TaskBrowser activity, View popupWindowAnchor, ActionBar actionBar) {
        int statusBarHeight = TaskTools.getStatusBarHeight(activity);
        // The popup sits just below the status bar and action bar. For example, a 72 px status bar
        // and a 168 px bar place it 240 px from the top, inset from the right edge by
        // TaskTools.getMoreMenuMargin.
        int moreMenuPopHeight = statusBarHeight + actionBar.getHeight();
        int moreMenuPopRightPadding = TaskTools.getMoreMenuMargin(activity);
        // A fresh menu view and pop-up are built on every click, so nothing carries over between
        // openings.
        View actionbarMore = activity.getLayoutInflater().inflate(R.layout.simgamestraffic_task_actionbar_more_view, null);
        PopupWindow actionbarMorePopupWindow = createMorePopup(activity,actionbarMore);
        bindMoreMenuClicks(activity,actionbarMore,actionbarMorePopupWindow);
        if (actionbarMorePopupWindow != null) {
            actionbarMorePopupWindow.showAtLocation(popupWindowAnchor, Gravity.TOP|Gravity.END, moreMenuPopRightPadding, moreMenuPopHeight);
        }
    }

    private PopupWindow createMorePopup(Activity activity,View morePopView) {
        // The true argument makes the pop-up focusable. The background is a BitmapDrawable with no
        // bitmap, so nothing is drawn behind the menu view.
        final PopupWindow popupWindow = new PopupWindow(morePopView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        return popupWindow;
    }

    /**
     * 给更多菜单的按钮绑定事件
     */
    private void bindMoreMenuClicks(final TaskBrowser activity,View moreMenuView, final PopupWindow morePopupWindow) {
        if(null==moreMenuView)return;

        TextView refresh = moreMenuView.findViewById(R.id.simgamestraffic_task_refresh);
        TextView copy = moreMenuView.findViewById(R.id.simgamestraffic_task_copy);
        TextView clean = moreMenuView.findViewById(R.id.simgamestraffic_task_default_clean);
        TextView browser = moreMenuView.findViewById(R.id.simgamestraffic_task_default_browser);

        refresh.setText(TaskLanguageManager.getInstance().matchRefreshLangMsg());
        copy.setText(TaskLanguageManager.getInstance().matchCopyLinkLangMsg());
        browser.setText(TaskLanguageManager.getInstance().matchOpenByBrowserLangMsg());
        // Each item's listener dismisses the pop-up before dispatching, so the menu closes
        // whichever item is tapped.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.d("task browser click more menu");
                if(null!=morePopupWindow) {
                    morePopupWindow.dismiss();
                }
                onMoreMenuClick(activity,v);
            }
        };

        refresh.setOnClickListener(listener);
        copy.setOnClickListener(listener);
        clean.setOnClickListener(listener);
        browser.setOnClickListener(listener);
    }

    private void onMoreMenuClick(TaskBrowser activity,View view) {
        if(null==view||null==activity)return;
        // Dispatches on the clicked view's id; an id without a branch does nothing beyond the
        // dismissal already done.
        if (view.getId() == R.id.simgamestraffic_task_refresh) {

            DLog.d("task browser click more menu refresh");
            refreshPage(activity);

        } else if (view.getId() == R.id.simgamestraffic_task_copy) {

            copyUrl(activity);

        } else if (view.getId() == R.id.simgamestraffic_task_default_browser) {

            openInBrowser(activity);
        }
    }

    /**
     * 根据URL打开默认浏览器
     */
    private void openInBrowser(TaskBrowser activity) {
        Intent intent = activity.getIntent();
        if(null==intent)return;

        // Opens the launch URL in whatever app handles ACTION_VIEW. Any exception from parsing or
        // starting is printed and ignored, such as when no app handles the view action.
        String webUrl = intent.getStringExtra(TaskConstant.WEB_URL_KEY);
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        try {
            Uri contentUrl = Uri.parse(webUrl);
            viewIntent.setData(contentUrl);
            activity.startActivity(viewIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 系统复制功能（将web URL复制到剪切板）
     */
    private void copyUrl(TaskBrowser activity) {
        Intent intent = activity.getIntent();
        if(null==intent)return;

        // Copies the same launch-intent URL that openInBrowser opens, then shows the same
        // localized success message as copyToClipboard in OfferModule.
        String webUrl = intent.getStringExtra(TaskConstant.WEB_URL_KEY);
        TaskTools.setCopyText(activity,webUrl);
        String copySuccess = TaskLanguageManager.getInstance().matchCopyMsgLang();
        TaskShowMsg.getInstance().showCopySuccessMsg(activity,copySuccess);
    }

    /**
     * 刷新页面
     */
    private void refreshPage(TaskBrowser activity){
        WebView webview = activity.getWebView();
        if(null != webview) {
            // reload() fetches the page the WebView currently shows, not the launch URL, so
            // in-page navigation is kept.
            webview.reload();
        }
    }

    /**
     * 初始化整个ContentView
     */
    public RelativeLayout initContentView(Activity activity,RelativeLayout rootLayout){
        // A passed layout is reused rather than replaced; either way its background is made
        // transparent.
        if(null==rootLayout) {
            rootLayout = new RelativeLayout(activity);
        }
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        return rootLayout;
    }

    /**
     * 初始化webview并注册js模块
     */
    public WebView initWebView(Activity activity, WebView webView,ActionBar actionBar) {
        if (null == webView) {
            webView = new WebView(activity);
        }

        // Requires an action bar whose custom view is already set, as showActionBar leaves it. The
        // title TextView from that view is passed to TaskWebActivityImpl along with true.
        TextView title = actionBar.getCustomView().findViewById(R.id.simgamestraffic_task_actionbar_title);

        TaskWebActivityImpl.getInstance().initWebView(activity,webView,true,title);
        TaskWebActivityImpl.getInstance().registerJsModule();
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        return webView;
    }

    /**
     * 显示内容视图，加载WebURL
     */
    public void showContentView(Activity activity,RelativeLayout rootLayout,WebView webView,String url){
        // Any null argument skips everything. Loading starts before the WebView is attached.
        // addContentView places the root layout over the activity's existing content instead of
        // replacing it.
        if(null==activity||null==webView||null==rootLayout)return;

        webView.loadUrl(url);
        rootLayout.addView(webView);
        activity.addContentView(rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
