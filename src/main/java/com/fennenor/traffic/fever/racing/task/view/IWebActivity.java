/*
 * Package-private contract for a web screen that builds its content view and shows either the task
 * list or one task's detail page.
 */
package com.fennenor.traffic.fever.racing.task.view;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;

interface IWebActivity {

    void showTaskList();

    void showDetailPage(TaskBean task, TaskBranchBean branch);

    void initContentView();

}
