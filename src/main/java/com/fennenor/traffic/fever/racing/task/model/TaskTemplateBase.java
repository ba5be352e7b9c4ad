/*
 * Receives the outcome of one template download; each method also gets the request's URL and
 * template name, and the success method also gets its template bean.
 */
package com.fennenor.traffic.fever.racing.task.model;

import com.fennenor.traffic.fever.racing.task.bean.TaskTemplateBean;
import com.fennenor.traffic.fever.racing.utils.http.Request;
import com.fennenor.traffic.fever.racing.utils.http.Response;

import java.io.IOException;

interface TaskTemplateBase {
    void onTemplateFailure(Request request, IOException e, String url, String templateName);

    void onTemplateSuccess(Response response, String url, String templateName,TaskTemplateBean bean);
}
