/*
 * Turns the "control" object of the task config into a TaskControlBean and saves it in the
 * persistent store under TaskConstant.CONTROL_KEY. It also holds reward display settings (currency
 * unit, exchange, icon, count, description), which other code sets and reads in memory only. The
 * last parsed JSON object and the application it was parsed for are remembered, so repeated calls
 * with the same config skip the rewrite.
 */
package com.fennenor.traffic.fever.racing.task.manager;

import android.content.Context;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.task.bean.TaskControlBean;
import com.fennenor.traffic.fever.racing.task.model.TaskBaseDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskParseImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;

import org.json.JSONObject;

import lombok.Getter;
import lombok.Setter;

/**
 * Keeps the server's control settings stored, and holds the game's reward settings (memory).
 */
public class TaskParseManager {
    private static final TaskParseManager instance = new TaskParseManager();

    @Getter @Setter private String currencyUnit;
    @Getter @Setter private float exchange;
    @Getter @Setter private String rewardsIcon;
    @Getter @Setter private int rewardsCount;
    @Getter @Setter private String rewardsDesc;

    /**
     * Compared by identity, not by content: only the very same JSONObject instance as last time,
     * for the same application, counts as unchanged.
     */
    private JSONObject parsedControl;
    private Context parsedFor;

    private TaskParseManager() {
    }

    public static TaskParseManager getInstance() {
        return instance;
    }

    /**
     * Stores the control settings as a TaskControlBean; does nothing while the config is the one
     * already stored in this application's store.
     */
    public synchronized void parseTaskControlMsg() {
        JSONObject config = TaskTools.getTaskConfig();
        JSONObject control = config == null ? null : config.optJSONObject("control");
        if (control == parsedControl && parsedFor == AppStart.mApp) {
            return;
        }
        parsedControl = control;
        parsedFor = AppStart.mApp;
        // A config without "control" saves null, which deletes the stored bean rather than keeping
        // the old one.
        TaskControlBean bean = control == null ? null : TaskParseImpl.fill(new TaskControlBean(), control);
        TaskBaseDataImpl.getInstance().saveObject(TaskConstant.CONTROL_KEY, bean);
    }
}
