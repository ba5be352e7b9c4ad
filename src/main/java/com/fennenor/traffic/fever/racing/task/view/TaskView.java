/*
 * Single call each task view implements to load and display its task.
 */
package com.fennenor.traffic.fever.racing.task.view;

interface TaskView {

    public void showTask();

}
