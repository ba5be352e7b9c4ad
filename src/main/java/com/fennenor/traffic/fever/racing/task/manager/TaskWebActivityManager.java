/*
 * Configures a task WebView in one call. It enables JavaScript, file access and DOM storage, and
 * installs a chrome client that routes prompt() calls to JSBridge and copies page titles into an
 * optional TextView. For browser windows it also installs a client that keeps http(s) links in the
 * view and hands every other scheme to the system. A null WebView is left alone.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.jsbridge.JSBridge;

/**
 * Sets up every task WebView: script, file and DOM storage access, and the JS bridge, whose calls
 * arrive as prompt() messages and run on the UI thread for the given activity.
 */
public class TaskWebActivityManager {
    private static final TaskWebActivityManager instance = new TaskWebActivityManager();

    private TaskWebActivityManager() {
    }

    public static TaskWebActivityManager getInstance() {
        return instance;
    }

    /**
     * isBrowserWindow: a browser window (TaskBrowser), which also shows the page title and keeps web
     * links in the view while opening other links in their apps.
     */
    public void initWebView(final Activity activity, WebView webView, boolean isBrowserWindow, final TextView title) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // A non-null answer confirms the prompt and becomes prompt()'s return value in the
                // page. A null answer falls back to the default handling, which shows an ordinary
                // prompt dialog.
                String answer = JSBridge.callJava(activity, message);
                if (answer == null) {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
                result.confirm(answer);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String text) {
                // title may be null for windows without a title bar; titles are then ignored.
                if (title != null) {
                    title.setText(text);
                }
            }
        });
        if (isBrowserWindow) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load http and https pages itself. Other
                    // schemes, such as tel: or mailto:, go out as an ACTION_VIEW intent.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        return false;
                    }
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        // When no installed app handles the scheme, startActivity throws; the
                        // error is logged, and the link is still consumed, so the page stays where
                        // it is.
                        DLog.e(e);
                    }
                    return true;
                }
            });
        }
    }
}
