/*
 * Decides which tasks stay in a pool by expiry, an already installed app, country targeting and a
 * cap on follow tasks. Each boolean check looks at one task alone; filterFollowMax instead weighs
 * the new online list against the current pool and returns what to keep, in the same order.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskPersonaBean;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;

import java.util.ArrayList;

/**
 * Rules that keep a task out of a pool; true means remove.
 */
public class TaskFilterManager {
    private static final TaskFilterManager instance = new TaskFilterManager();

    private TaskFilterManager() {
    }

    public static TaskFilterManager getInstance() {
        return instance;
    }

    /**
     * endTime is in seconds, so the clock is divided down and the fraction dropped, e.g. endTime
     * 1000 at 1000.9 s is still kept and first dropped at 1001 s.
     */
    public boolean filterExpireTask(TaskBean task) {
        return task.getEndTime() > 0 && System.currentTimeMillis() / 1000 > task.getEndTime();
    }

    /**
     * An app task whose app is installed already, unless the app itself reports it done (such as
     * a task of the game itself).
     */
    public boolean filterInstallApp(TaskBean task) {
        // All three must hold; a task its target verifies itself stays even when the app is
        // installed.
        return TaskTools.isAppTask(task) && TaskTools.isInstall(task) && !TaskTools.isVerificationByApp(task);
    }

    /**
     * A task limited to some countries is removed for users elsewhere.
     */
    public boolean filterTactics(TaskBean task, TaskPersonaBean persona) {
        // Kept when there is no persona, no list or an empty list; a null country against a
        // non-empty list is removed.
        ArrayList<String> countries = task.getCountryList();
        return persona != null && countries != null && !countries.isEmpty() && !countries.contains(persona.getCountry());
    }

    /**
     * At most DEFAULT_FOLLOW_MAX follow tasks; those already in the source pool always stay.
     */
    public ArrayList<TaskBean> filterFollowMax(ArrayList<TaskBean> source, ArrayList<TaskBean> online) {
        ArrayList<TaskBean> result = new ArrayList<>();
        // Pooled follow tasks count toward the cap too, so with a cap of 2 and three pooled ones
        // all three stay and no new follow task is added.
        int follow = 0;
        for (TaskBean task : online) {
            if (TaskConstant.TaskType.FOLLOW.equals(TaskTools.getTaskType(task))) {
                boolean pooled = TaskDataImpl.getInstance().queryTask(source, task.getId()) != null;
                // Example with a cap of 2: online F1 (pooled), F2, F3 keeps F1 and F2 and skips
                // F3; non-follow tasks always pass.
                if (!pooled && follow >= TaskConstant.DEFAULT_FOLLOW_MAX) {
                    continue;
                }
                follow++;
            }
            result.add(task);
        }
        return result;
    }
}
