/*
 * Adapts the HTTP client's Callback to TaskTemplateBase. The constructor captures the URL,
 * template name and bean of one request, and each HTTP outcome is forwarded with that context.
 * This lets a single listener serve a request without keeping its own state. A null listener turns
 * both callbacks into no-ops.
 */
package com.fennenor.traffic.fever.racing.task.model;

import com.fennenor.traffic.fever.racing.task.bean.TaskTemplateBean;
import com.fennenor.traffic.fever.racing.utils.http.Callback;
import com.fennenor.traffic.fever.racing.utils.http.Request;
import com.fennenor.traffic.fever.racing.utils.http.Response;

import java.io.IOException;

class TaskTemplateBaseImpl implements Callback {

    private final TaskTemplateBase callback;
    private final String url;
    private final String templateName;
    private final TaskTemplateBean bean;

    public TaskTemplateBaseImpl(String url, String templateName, TaskTemplateBean bean, TaskTemplateBase callback) {
        this.url = url;
        this.templateName = templateName;
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        if (callback != null) {
            callback.onTemplateFailure(request, e, url, templateName);
        }
    }

    @Override
    public void onResponse(Response response) {
        if (callback != null) {
            callback.onTemplateSuccess(response, url, templateName, bean);
        }
    }

}
