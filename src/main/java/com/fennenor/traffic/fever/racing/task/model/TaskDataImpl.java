/*
 * Central task data. The persistent lists (all parsed tasks, today's pool, the executing,
 * installing and completed tasks, and the reward totals) go through TaskBaseDataImpl, so every
 * query returns a freshly deserialized copy and a change lasts only once it is saved back.
 * updateTotalCacheTask and updateTodayTask build the pool by passing each parsed task through a
 * TaskFilterBase. TaskPresenterManager.loadTask later writes single activated tasks back with
 * updateTodayTask(TaskBean). The shown tasks and actuators per location are plain maps held for
 * the life of the process and guarded by the instance lock. packageTask and loadShowTaskData turn
 * tasks into JSON for the pages.
 */
package com.fennenor.traffic.fever.racing.task.model;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskControlBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskParseManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskPersonaManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskStatisticsManager;
import com.fennenor.traffic.fever.racing.task.presenter.TaskFilterBase;
import com.fennenor.traffic.fever.racing.task.presenter.TaskFilterInitTodayPool;
import com.fennenor.traffic.fever.racing.task.presenter.TaskFilterTodayPool;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The task data: all parsed tasks, today's pool, the executing, installing and completed tasks
 * and the rewards due are kept across starts (TaskBaseDataImpl); the task shown per location and
 * the actuators live in memory. Used from the UI thread, the task executor and the JS bridge.
 */
public class TaskDataImpl {
    private static final TaskDataImpl instance = new TaskDataImpl();
    /**
     * One executing and one installing task are stored; saving another replaces the previous one.
     */
    private static final String EXECUTE_TASK_KEY = "executeTaskKey";
    private static final String INSTALL_TASK_KEY = "installTaskKey";

    /**
     * Each value is either one TaskBean or an ArrayList of TaskBean, matching what loadTask
     * returns; updateShowTask handles both kinds.
     */
    private final HashMap<String, Object> showTasks = new HashMap<>();
    private final HashMap<String, TaskActuator> actuators = new HashMap<>();

    private TaskDataImpl() {
    }

    public static TaskDataImpl getInstance() {
        return instance;
    }

    private TaskBaseDataImpl store() {
        return TaskBaseDataImpl.getInstance();
    }

    @SuppressWarnings("unchecked")
    private <T> T query(String key) {
        try {
            return (T) store().queryObject(key);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Keeps the parsed tasks (at most maxTaskCount) and builds today's pool from them, keeping the
     * state of the tasks already in the pool.
     */
    public synchronized void updateTotalCacheTask(ArrayList<TaskBean> tasks, boolean isInit) {
        // A null list is stored as an empty one, so later queries of the parsed tasks return an
        // empty list and not null.
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        if (tasks.size() > TaskConstant.maxTaskCount) {
            // Only the first maxTaskCount tasks are kept, in the order given. The copy is needed
            // because subList is only a view of the original list.
            tasks = new ArrayList<>(tasks.subList(0, TaskConstant.maxTaskCount));
        }
        store().saveObject(TaskConstant.TOTAL_CACHE_TASK_KEY, tasks);
        // The init filter runs with keepState true, so tasks already in the pool keep their saved
        // progress instead of being reset by the fresh parse.
        store().saveObject(TaskConstant.TASK_LIST_KEY, buildPool(TaskFilterInitTodayPool.getInstance(), tasks, true));
        if (DLog.isDebug()) {
            DLog.d("task cache tasks:" + tasks.size() + " init:" + isInit);
        }
    }

    private ArrayList<TaskBean> buildPool(TaskFilterBase filter, ArrayList<TaskBean> tasks, boolean keepState) {
        // The old pool is read first so pooled copies can be reused and filterFollowMax can weigh
        // the new pool against the old one.
        ArrayList<TaskBean> old = queryTodayTask();
        ArrayList<TaskBean> pool = new ArrayList<>();
        for (TaskBean task : tasks) {
            // A task is dropped as soon as any filter rejects it. Tactics are checked against the
            // persona, which is null until TaskPersonaManager.initPersonaBean has run.
            if (task == null || filter.filterExpireTask(task) || filter.filterInstallApp(task)
                    || filter.filterTactics(task, TaskPersonaManager.getInstance().getPersonaBean())
                    || filter.filterWeight(task)) {
                continue;
            }
            // With keepState, a task whose id is already pooled is replaced by its pooled copy so
            // its state survives; otherwise the freshly parsed task goes in.
            TaskBean pooled = keepState ? queryTask(old, task.getId()) : null;
            pool.add(pooled != null ? pooled : task);
        }
        return filter.filterFollowMax(old, pool);
    }

    public synchronized ArrayList<TaskBean> queryTodayTask() {
        return query(TaskConstant.TASK_LIST_KEY);
    }

    /**
     * On a new day, today's pool is built afresh from all parsed tasks.
     */
    public synchronized void updateTodayTask() {
        if (!TaskTools.exchangeDate()) {
            return;
        }
        ArrayList<TaskBean> tasks = query(TaskConstant.TOTAL_CACHE_TASK_KEY);
        // A new day rebuilds with keepState false, which resets every task's state. The date mark
        // is saved even when there are no parsed tasks.
        if (tasks != null) {
            store().saveObject(TaskConstant.TASK_LIST_KEY, buildPool(TaskFilterTodayPool.getInstance(), tasks, false));
        }
        store().saveLongData(TaskConstant.MARK_NOW_DATE_KEY, TaskTools.getNowTime(TaskConstant.DateFormat.DATE));
    }

    /**
     * Saves the task in place of the pool's task with its id.
     */
    public synchronized void updateTodayTask(TaskBean task) {
        ArrayList<TaskBean> today = queryTodayTask();
        // Nothing is saved when the task is null, no pool is stored, or no pooled task has the
        // task's id.
        if (task == null || today == null || !replace(today, task)) {
            return;
        }
        store().saveObject(TaskConstant.TASK_LIST_KEY, today);
    }

    /**
     * Replaces the first non-null entry with the same id and reports whether one was found; later
     * duplicates are left alone.
     */
    private boolean replace(ArrayList<TaskBean> list, TaskBean task) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && TextUtils.equals(list.get(i).getId(), task.getId())) {
                list.set(i, task);
                return true;
            }
        }
        return false;
    }

    public synchronized TaskBean queryTaskList(String id) {
        return queryTask(queryTodayTask(), id);
    }

    /**
     * Not synchronized, since it only walks the list it is given; a null list or id gives null.
     */
    public TaskBean queryTask(ArrayList<TaskBean> tasks, String id) {
        if (tasks == null || id == null) {
            return null;
        }
        for (TaskBean task : tasks) {
            if (task != null && id.equals(task.getId())) {
                return task;
            }
        }
        return null;
    }

    public synchronized Object queryShowTask(String location) {
        return showTasks.get(location);
    }

    /**
     * Adds the chosen tasks per location; null forgets them all.
     */
    public synchronized void saveShowTask(HashMap<String, Object> tasks) {
        // A non-null map merges into the current choices, overwriting the locations it names and
        // keeping the others.
        if (tasks == null) {
            showTasks.clear();
        } else {
            showTasks.putAll(tasks);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized void updateShowTask(TaskBean task) {
        for (Map.Entry<String, Object> entry : showTasks.entrySet()) {
            Object shown = entry.getValue();
            if (shown instanceof TaskBean && TextUtils.equals(((TaskBean) shown).getId(), task.getId())) {
                entry.setValue(task);
            } else if (shown instanceof ArrayList) {
                replace((ArrayList<TaskBean>) shown, task);
            }
        }
    }

    public synchronized void saveExecuteTask(TaskBean task) {
        store().saveObject(EXECUTE_TASK_KEY, task);
    }

    public synchronized TaskBean queryExecuteTask() {
        return query(EXECUTE_TASK_KEY);
    }

    public synchronized void saveInstallTask(TaskBean task) {
        store().saveObject(INSTALL_TASK_KEY, task);
    }

    public synchronized TaskBean getInstallTask() {
        return query(INSTALL_TASK_KEY);
    }

    /**
     * Keeps the completed task and adds its reward under its reward name (the task id when it has
     * none). A task already kept is not counted again.
     */
    public synchronized void saveCompleteTask(TaskBean task) {
        // For example, completing "t1" for the first time adds it to the list and adds its reward
        // to the totals. Saving "t1" again only replaces the stored copy, so its reward is never
        // added twice.
        ArrayList<TaskBean> completed = queryCompleteTask();
        if (completed == null) {
            completed = new ArrayList<>();
        }
        boolean counted = replace(completed, task);
        if (!counted) {
            completed.add(task);
            HashMap<String, Integer> rewards = queryCompleteTaskRewardsMsg();
            if (rewards == null) {
                rewards = new HashMap<>();
            }
            TaskBranchBean branch = TaskTools.getCurrentTaskBranch(task);
            // Tasks whose branch has no reward name keep their own total under their id. Tasks
            // that share a name add into one total; for example, 10 and 5 give 15.
            String key = branch == null || TextUtils.isEmpty(branch.getRewardsName()) ? task.getId() : branch.getRewardsName();
            int count = TaskTools.calculateRewardsCount(task, branch, queryTaskControlMsg());
            Integer before = rewards.get(key);
            rewards.put(key, (before == null ? 0 : before) + count);
            store().saveObject(TaskConstant.COMPLETE_TASK_REWARDS_KEY, rewards);
        }
        // The list is saved in both cases, so a repeated save still stores the task's newer state.
        store().saveObject(TaskConstant.COMPLETE_TASK_KEY, completed);
    }

    public synchronized ArrayList<TaskBean> queryCompleteTask() {
        return query(TaskConstant.COMPLETE_TASK_KEY);
    }

    public synchronized void deleteCompleteTask() {
        store().saveObject(TaskConstant.COMPLETE_TASK_KEY, null);
    }

    public synchronized HashMap<String, Integer> queryCompleteTaskRewardsMsg() {
        return query(TaskConstant.COMPLETE_TASK_REWARDS_KEY);
    }

    public synchronized void deleteCompleteTaskRewardsMsg() {
        store().saveObject(TaskConstant.COMPLETE_TASK_REWARDS_KEY, null);
    }

    public synchronized void saveActuatorTask(String location, TaskActuator actuator) {
        // Actuators are kept only in memory, one per location; a new one replaces the old.
        actuators.put(location, actuator);
    }

    public synchronized TaskActuator queryActuatorTask(String location) {
        return actuators.get(location);
    }

    public TaskControlBean queryTaskControlMsg() {
        return query(TaskConstant.CONTROL_KEY);
    }

    public HashMap<String, String> queryTaskListHeadMsg() {
        return query(TaskConstant.TASK_LIST_HEAD_KEY);
    }

    /**
     * The task.TaskType ordinal the server set for the location (control "locationTaskType"),
     * 0 (all) when none.
     */
    public int getShowTaskType(String location) {
        TaskControlBean control = queryTaskControlMsg();
        // The stored value is a type name, turned into an ordinal by TaskStatisticsManager. A
        // missing bean, map or entry gives null, and null or an unknown name maps to 0.
        String type = control == null || control.getLocationTaskType() == null ? null : control.getLocationTaskType().get(location);
        return TaskStatisticsManager.getInstance().getTaskTypeOrdinal(type);
    }

    /**
     * Page JSON: an array of tasks for a page (isReady), else the one task; null when there is
     * nothing to show.
     */
    public String packageTask(boolean isReady, Object taskOrList) {
        try {
            if (isReady) {
                JSONArray array = new JSONArray();
                // Input that is not a list, and elements that are not TaskBean, are skipped, so a
                // page gets "[]" rather than null when nothing matches.
                if (taskOrList instanceof ArrayList) {
                    for (Object task : (ArrayList<?>) taskOrList) {
                        if (task instanceof TaskBean) {
                            array.put(taskJson((TaskBean) task));
                        }
                    }
                }
                return array.toString();
            }
            // In the single-task case, anything but a TaskBean, including null, gives null.
            return taskOrList instanceof TaskBean ? taskJson((TaskBean) taskOrList).toString() : null;
        } catch (JSONException e) {
            DLog.e(e);
            return null;
        }
    }

    /**
     * The task shown at the location, with "enterType": location for the page to send back.
     */
    public String loadShowTaskData(String location) {
        // Reads the actuator saved for the location, not the showTasks map, so only a task with a
        // registered actuator is returned.
        TaskActuator actuator = queryActuatorTask(location);
        TaskBean task = actuator == null ? null : actuator.getTask();
        if (task == null) {
            return null;
        }
        try {
            return taskJson(task).put("enterType", location).toString();
        } catch (JSONException e) {
            DLog.e(e);
            return null;
        }
    }

    /**
     * The id, the state as its TaskState ordinal and the reward display settings from
     * TaskParseManager are always set. Content and branch fields are added only when those objects
     * exist.
     */
    private JSONObject taskJson(TaskBean task) throws JSONException {
        TaskContentBean content = task.getTaskContent();
        TaskBranchBean branch = TaskTools.getCurrentTaskBranch(task);
        TaskParseManager parse = TaskParseManager.getInstance();
        // getTaskState must not be null, or ordinal() throws. A null value, such as an unset
        // currency unit, leaves its key out, because JSONObject.put removes a name that is given
        // null.
        JSONObject json = new JSONObject()
                .put("id", task.getId())
                .put("taskState", task.getTaskState().ordinal())
                .put("showCoins", ITaskManger.getInstance().isShowCoins())
                .put("currency", parse.getCurrencyUnit())
                .put("rewardsIcon", TaskTools.linkImgUrl(parse.getRewardsIcon()))
                .put("rewardsDesc", parse.getRewardsDesc());
        if (content != null) {
            json.put("taskType", content.getTaskType())
                    .put("title", content.getTitle())
                    .put("desc", content.getDesc())
                    .put("icon", TaskTools.linkImgUrl(content.getIcon()))
                    .put("interImg", TaskTools.linkImgUrl(content.getSdkIntersPortraitImg()))
                    .put("interLandImg", TaskTools.linkImgUrl(content.getSdkIntersLandscapeImg()))
                    .put("nativeImg", TaskTools.linkImgUrl(content.getSdkNativePromoteImg()));
        }
        if (branch != null) {
            // rewards is computed from the current control settings, the same way saveCompleteTask
            // counts it, so the page shows the amount that completion will add.
            json.put("rewards", TaskTools.calculateRewardsCount(task, branch, queryTaskControlMsg()))
                    .put("rewardsName", branch.getRewardsName())
                    .put("detailCopy", branch.getDetailCopy())
                    .put("showRule", branch.isShowRule())
                    .put("showDetail", branch.isShowDetail())
                    .put("experienceTime", branch.getExperienceTime());
        }
        return json;
    }
}
