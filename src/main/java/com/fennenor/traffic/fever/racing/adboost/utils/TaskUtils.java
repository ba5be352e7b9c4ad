/*
 * Tracks offer tasks through three cache entries per task id: clicks made, clicks needed, and a
 * paid flag. clickTask records a click and opens the task's target. checkTask later walks every
 * offer, decides which are done, and pays each one once through a TaskActiveListener, setting the
 * paid flag before paying. DataAdapter uses isPaid to hide tasks already paid.
 */
package com.fennenor.traffic.fever.racing.adboost.utils;

import android.content.Context;

import com.fennenor.traffic.fever.racing.adboost.SelfAgent;
import com.fennenor.traffic.fever.racing.adboost.SelfConstant;
import com.fennenor.traffic.fever.racing.adboost.model.Campaign;
import com.fennenor.traffic.fever.racing.adboost.model.DataAdapter;
import com.fennenor.traffic.fever.racing.adboost.model.SelfAdData;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.plugin.TaskActiveListener;

/**
 * The offer tasks ("offer" campaigns): an app task is done when its app is installed after a
 * click, a follow task once clicked as often as asked. Each done task pays its coins once; clicks
 * and payments are kept in the cache.
 */
public class TaskUtils {

    private static final String TASK_CLICKS = "self_task_clicks_";
    private static final String TASK_NEED = "self_task_need_";
    private static final String TASK_PAID = "self_task_paid_";

    /**
     * Loads the tasks of the config cached by the last run, so that a task clicked then can be
     * paid before the new config arrives.
     */
    public static void initTaskData() {
        Campaign.initFromJson();
    }

    public static void clickTask(SelfAdData task, int clickCount) {
        AppStart.cache.putInt(TASK_CLICKS + task.id, AppStart.cache.getInt(TASK_CLICKS + task.id) + 1);
        // The latest clickCount wins and is at least 1, so a follow task asked with 0 still needs
        // one click.
        AppStart.cache.putInt(TASK_NEED + task.id, Math.max(1, clickCount));
        // The current activity may be null; gotoAction then uses the application context.
        ActionUtils.gotoAction(BaseAgent.currentActivity, task, "offer");
    }

    public static boolean isPaid(SelfAdData task) {
        return AppStart.cache.getBoolean(TASK_PAID + task.id);
    }

    public static int getReward(SelfAdData task) {
        // Rounds to the nearest coin: 15 coins at rate 1.5 is 22.5, which rounds to 23.
        return Math.round(task.coins * SelfConstant.exchange);
    }

    /**
     * Pays each done task through the listener, or SelfAgent's when null; with neither, the tasks
     * wait for a later check.
     */
    public static void checkTask(TaskActiveListener listener) {
        if (listener == null) {
            listener = SelfAgent.activeListener;
        }
        // Returning early leaves clicks unpaid; a later check pays them.
        if (listener == null || AppStart.cache == null) {
            return;
        }
        Context context = BaseAgent.currentActivity != null ? BaseAgent.currentActivity : AppStart.mApp;
        for (SelfAdData task : DataAdapter.getSelfAdData("offer")) {
            int clicks = AppStart.cache.getInt(TASK_CLICKS + task.id);
            // Tasks never clicked are skipped, so installing an app without a click pays nothing.
            if (clicks == 0 || isPaid(task)) {
                continue;
            }
            // A follow task clicked 3 times with 2 needed is done; any other task type is done
            // once its app is installed.
            boolean done = "follow".equals(task.task_type) ? clicks >= AppStart.cache.getInt(TASK_NEED + task.id)
                    : DataAdapter.isInstalled(task.pkgname);
            if (done) {
                // The flag is set before the callback, so a listener that starts another check
                // cannot pay the same task twice.
                AppStart.cache.putBoolean(TASK_PAID + task.id, true);
                listener.onReward(context, getReward(task));
            }
        }
    }
}
