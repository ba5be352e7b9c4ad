/*
 * Downloads and installs the task page template and builds the file URL that pages load from.
 * startDownTemplate reads the stored TaskTemplateBean and derives the template name from its path.
 * It fetches the zip from the current domain when offerwall.html is missing locally or the bean is
 * flagged for update. On success the zip is saved under the public template directory and
 * unzipped, TaskTemplateManager.deleteTemplate is called with the name, and the bean is stored
 * again with its update flag cleared.
 */
package com.fennenor.traffic.fever.racing.task.model;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.bean.TaskTemplateBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskTemplateManager;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.http.HttpClient;
import com.fennenor.traffic.fever.racing.utils.http.Request;
import com.fennenor.traffic.fever.racing.utils.http.Response;

import java.io.File;
import java.io.IOException;

public class TaskTemplateImpl {
    private final static TaskTemplateImpl instance = new TaskTemplateImpl();
    /**
     * Blocks a second download from starting while one is running. It is set before the request,
     * and cleared by the failure callback, by a failed save and after the unzip.
     */
    private boolean downloadingTemplate = false;

    private TaskTemplateImpl() {
    }

    public boolean isDownloadingTemplate() {
        return downloadingTemplate;
    }

    public void setDownloadingTemplate(boolean downloadingTemplate) {
        this.downloadingTemplate = downloadingTemplate;
    }

    public static TaskTemplateImpl getInstance() {
        return instance;
    }

    public void startDownTemplate() {
        // Nothing stored means no download; a stored object of any other type is ignored.
        Object obj = TaskBaseDataImpl.getInstance().queryObject(TaskConstant.DEFAULT_TEMPLATE_KEY);
        if(obj == null){
            return;
        }
        if(obj instanceof TaskTemplateBean) {
            TaskTemplateBean bean = (TaskTemplateBean) obj;

            String templatePath = bean.getTemplatePath();
            String templateName = getDefaultTemplateName(templatePath);
            boolean update = bean.isUpdateTemplate();
            // existTemplate also records its result in ITaskManger, so this check updates shared
            // state even when no download follows.
            boolean exist = existTemplate(templateName);
            String urlPath = buildDownloadUrl(templatePath);
            // Downloads when the template is absent or flagged for update; an existing template
            // that is not flagged leaves everything as is.
            if (!exist || update) {
                downloadTemplate(urlPath, templateName,bean);
            }
        }
    }

    public String getDefaultTemplateName(String templatePath) {
        return TaskTemplateManager.getInstance().getTemplateName(templatePath);
    }

    public boolean existTemplate(String templateName) {
        // An empty name returns false without touching the ITaskManger flag.
        if (!TextUtils.isEmpty(templateName)) {
            String path = buildLocalPath(templateName);
            // The presence of offerwall.html inside the template's directory is taken to mean the
            // template is installed.
            path += "/offerwall.html";
            if (DLog.isDebug()) {
                DLog.d(" task template path:" + path);
            }
            File file = new File(path);
            boolean exist = file.exists();
            ITaskManger.getInstance().setExistTemplate(exist);
            return exist;
        }
        return false;
    }

    private void downloadTemplate(String url, final String templateName, final TaskTemplateBean bean) {
        // A request made while a download runs is dropped, not queued; it returns without any
        // callback.
        if (isDownloadingTemplate()) {
            if (DLog.isDebug()) {
                DLog.d("task downloading template");
            }
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("task template url path:" + url + " downloading:" + isDownloadingTemplate());
        }
        // Set before the request is issued; from then on only the callbacks below clear it.
        setDownloadingTemplate(true);
        Request request = new Request(url);
        HttpClient.get(request, new TaskTemplateBaseImpl(url, templateName,bean, new TaskTemplateBase() {
            @Override
            public void onTemplateFailure(Request request, IOException e, String url, String templateName) {
                if (DLog.isDebug()) {
                    DLog.d("TaskTemplateImpl down template fail:" + templateName);
                }
                setDownloadingTemplate(false);
            }

            @Override
            public void onTemplateSuccess(Response response, String url, String templateName,TaskTemplateBean bean) {
                if (DLog.isDebug()) {
                    DLog.d("TaskTemplateImpl down template success:" + templateName);
                }
                // A null file means the zip could not be saved; clearing the flag lets a later
                // startDownTemplate try again.
                File file = saveTemplateFile(response, templateName);
                if (file == null) {
                    setDownloadingTemplate(false);
                    return;
                }
                // Clearing the update flag and saving the bean means the next startDownTemplate
                // skips the download as long as offerwall.html exists.
                unzipTemplate(file);
                deleteTemplate(templateName);
                if(bean != null) {
                    bean.setUpdateTemplate(false);
                    TaskBaseDataImpl.getInstance().saveObject(TaskConstant.DEFAULT_TEMPLATE_KEY,bean);
                }
                setDownloadingTemplate(false);
            }
        }));
    }

    private void deleteTemplate(String templateName) {
        TaskTemplateManager.getInstance().deleteTemplate(templateName);
    }

    private File saveTemplateFile(Response response, String templateName) {
        String path = TaskConstant.defaultTemplatePubPath + File.separator;
        return TaskTemplateManager.getInstance().saveZipTemplate(response, templateName, path);
    }

    private void unzipTemplate(File file) {
        if (file == null) {
            return;
        }
        TaskTemplateManager.getInstance().unZipFile(file);
    }

    private String buildDownloadUrl(String url) {
        return "https://" + TaskConstant.current_domain + url;
    }

    private String buildLocalPath(String templateName) {
        return TaskConstant.defaultTemplatePubPath + File.separator + templateName;
    }

    public String getTemplateLocalLoadPath(String pageName, boolean isOutside) {
        // Returns null when no template bean is stored; the path is built without checking that
        // the file exists.
        Object obj = TaskBaseDataImpl.getInstance().queryObject(TaskConstant.DEFAULT_TEMPLATE_KEY);
        if(obj == null){
            return null;
        }
        TaskTemplateBean bean = (TaskTemplateBean) obj;
        String defaultPath = TaskConstant.defaultTemplatePubPath;
        String defaultTemplateName = TaskTemplateImpl.getInstance().getDefaultTemplateName(bean.getTemplatePath());
        if (TextUtils.isEmpty(pageName)) {
            if (isOutside) {
                pageName = "taskdetail";
            } else {
                pageName = "offerwall";
            }
        }
        return "file://"+defaultPath + File.separator + defaultTemplateName + File.separator
                + pageName + ".html";
    }
}
