/*
 * Eagerly created singleton that forwards WebView setup to TaskWebActivityManager and resets the
 * shared JSBridge configuration so that pages use the "OfferBridge" protocol with OfferModule as
 * the registered module. The web screen calls initWebView for its view and registerJsModule to
 * prepare the bridge.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennenor.traffic.fever.racing.task.manager.TaskWebActivityManager;
import com.fennenor.traffic.fever.racing.utils.jsbridge.JSBridge;
import com.fennenor.traffic.fever.racing.utils.jsbridge.JsBridgeConfig;

public class TaskWebActivityImpl {
    private TaskWebActivityImpl(){}

    private static final TaskWebActivityImpl instance = new TaskWebActivityImpl();

    public static  TaskWebActivityImpl getInstance(){
        return instance;
    }

    public void initWebView(Activity activity, WebView webView, boolean isBrowserWindow, TextView textView) {
        TaskWebActivityManager.getInstance().initWebView(activity, webView, isBrowserWindow, textView);
    }

    /**
     * Clearing first drops any modules registered earlier, so after this call OfferModule is the
     * only module. A null config skips the setup, and an exception is printed rather than
     * rethrown, so the caller is never told that setup failed.
     */
    public void registerJsModule() {
        try {
            JsBridgeConfig config = JSBridge.getConfig();
            if(config != null){
                config.clear();
                config.setProtocol("OfferBridge");
                config.registerModule(OfferModule.class);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
