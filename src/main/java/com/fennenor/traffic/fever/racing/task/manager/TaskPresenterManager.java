/*
 * Picks tasks for a display location from today's pool. loadTask filters by type and location,
 * activates each candidate through TaskActiveImpl and saves any changed state back to the stored
 * pool. It then returns either every candidate or one chosen at random by weight. preloadTask
 * clears the per-location choices so the next load picks again.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskActiveImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;

import java.util.ArrayList;
import java.util.Random;

/**
 * Chooses the tasks a location shows from today's pool.
 */
public class TaskPresenterManager {
    private static final TaskPresenterManager instance = new TaskPresenterManager();
    private final Random random = new Random();

    private TaskPresenterManager() {
    }

    public static TaskPresenterManager getInstance() {
        return instance;
    }

    /**
     * The tasks of the type and location that can be active, activated (and saved) on the way:
     * all of them as an ArrayList for a page (isReady), else one picked by weight, or null.
     */
    public Object loadTask(ArrayList<TaskBean> today, boolean isReady, String taskType, String location) {
        ArrayList<TaskBean> ready = new ArrayList<>();
        int totalWeight = 0;
        if (today != null) {
            for (TaskBean task : today) {
                if (task == null || !TaskTools.matchTaskType(task.getTaskContent(), taskType)
                        || !TaskHasManager.getInstance().matchLocationType(task, location, isReady)) {
                    continue;
                }
                TaskState state = task.getTaskState();
                if (!TaskActiveImpl.getInstance().activeTask(task, state)) {
                    continue;
                }
                // activeTask may move the task to another state; comparing with the state captured
                // before the call writes back only the tasks that actually changed.
                if (!state.equals(task.getTaskState())) {
                    TaskDataImpl.getInstance().updateTodayTask(task);
                }
                ready.add(task);
                // Negative weights count as zero, here and in the pick loop below, so the total
                // and the walk always agree.
                totalWeight += Math.max(task.getWeight(), 0);
            }
        }
        if (isReady) {
            return ready;
        }
        if (totalWeight <= 0) {
            return null;
        }
        // With weights 3 and 1 the total is 4 and pick is 0..3. Subtracting 3 drops 0, 1 and 2
        // below zero at the first task, while 3 reaches the second, giving chances of 3/4 and 1/4.
        // Zero-weight tasks are never chosen.
        int pick = random.nextInt(totalWeight);
        for (TaskBean task : ready) {
            pick -= Math.max(task.getWeight(), 0);
            if (pick < 0) {
                return task;
            }
        }
        return null;
    }

    /**
     * Brings today's pool up to date and drops the tasks chosen per location, so the next
     * loadTask chooses again.
     */
    public void preloadTask() {
        TaskDataImpl.getInstance().updateTodayTask();
        TaskDataImpl.getInstance().saveShowTask(null);
    }
}
