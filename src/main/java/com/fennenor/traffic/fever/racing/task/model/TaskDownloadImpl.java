/*
 * Hands asset fetching to other singletons: the template request goes to TaskTemplateImpl, images
 * go to the shared ImgLoader, and getImgLoader exposes that same loader to callers that set images
 * on views.
 */
package com.fennenor.traffic.fever.racing.task.model;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.ImgLoader;

/**
 * Fetches the offer-wall template and task images from the studio's server.
 */
public class TaskDownloadImpl {
    private static final TaskDownloadImpl instance = new TaskDownloadImpl();

    private TaskDownloadImpl() {
    }

    public static TaskDownloadImpl getInstance() {
        return instance;
    }

    /**
     * Fetches the template that the task config named (TaskParseImpl stores it), when it is
     * missing or outdated. Asynchronous.
     */
    public void downloadTemplate() {
        TaskTemplateImpl.getInstance().startDownTemplate();
    }

    public void downloadImg(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Relative paths become full server URLs first. The null view makes this a prefetch
            // that only fills the loader's memory cache.
            ImgLoader.getInstance().loadImg(TaskTools.linkImgUrl(url), null);
        }
    }

    public ImgLoader getImgLoader() {
        return ImgLoader.getInstance();
    }
}
