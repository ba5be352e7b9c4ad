/*
 * Turns the cached task config into fresh TaskBean objects and, as side effects, saves the pieces
 * that other classes read later. parseTaskMsg first lets TaskParseManager read the control
 * settings, then stores the template with its re-download flag and merges the list head, and only
 * then builds the tasks. fill copies JSON values into beans by reflection, matching keys to
 * declared field names and types. Each call rebuilds the list from scratch.
 */
package com.fennenor.traffic.fever.racing.task.model;

import android.text.TextUtils;

import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskTemplateBean;
import com.fennenor.traffic.fever.racing.task.manager.TaskParseManager;
import com.fennenor.traffic.fever.racing.task.util.TaskBranchIndex;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.utils.DLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the task config that arrives with the app config ("cfg.task"): the tasks, and it stores
 * the control settings, the template and the list head. JSON keys are the bean field names.
 */
public class TaskParseImpl {

    public ArrayList<TaskBean> parseTaskMsg() {
        ArrayList<TaskBean> list = new ArrayList<>();
        JSONObject config = TaskTools.getTaskConfig();
        if (config == null) {
            return list;
        }
        // Control settings, template and head are stored before the task loop, so they are saved
        // even when no task entry is valid.
        TaskParseManager.getInstance().parseTaskControlMsg();
        parseTemplate(config.optJSONObject("template"));
        parseHead(config.optJSONObject("head"));
        JSONArray tasks = config.optJSONArray("tasks");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject json = tasks.optJSONObject(i);
            JSONObject contentJson = json == null ? null : json.optJSONObject("taskContent");
            // A task entry that is not an object, or that has no "taskContent" object, is skipped
            // entirely.
            if (contentJson == null) {
                continue;
            }
            TaskBean task = fill(new TaskBean(), json);
            TaskContentBean content = fill(new TaskContentBean(), contentJson);
            ArrayList<TaskBranchBean> branches = new ArrayList<>();
            JSONArray branchJson = contentJson.optJSONArray("branchList");
            TaskBranchIndex[] indexes = TaskBranchIndex.values();
            // The j-th JSON branch gets the j-th TaskBranchIndex constant, so config order decides
            // each index and a list longer than the enum is cut to its length. A non-object entry
            // still yields an empty branch bean with its index.
            for (int j = 0; branchJson != null && j < branchJson.length() && j < indexes.length; j++) {
                TaskBranchBean branch = fill(new TaskBranchBean(), branchJson.optJSONObject(j));
                branch.setBranchIndex(indexes[j]);
                branches.add(branch);
            }
            // Set after fill, so these parsed beans replace anything fill copied under
            // "branchList".
            content.setBranchList(branches);
            content.setCurrentTaskBranchIndex(TaskBranchIndex.INDEX_ONE);
            task.setTaskContent(content);
            task.setTaskState(TaskState.INACTIVITY);
            list.add(task);
        }
        return list;
    }

    /**
     * Stores the template; it is to be fetched again when it is new or its path changed.
     */
    private void parseTemplate(JSONObject json) {
        if (json == null) {
            return;
        }
        TaskTemplateBean bean = fill(new TaskTemplateBean(), json);
        Object stored = TaskBaseDataImpl.getInstance().queryObject(TaskConstant.DEFAULT_TEMPLATE_KEY);
        TaskTemplateBean old = stored instanceof TaskTemplateBean ? (TaskTemplateBean) stored : null;
        // A re-download is flagged when nothing usable is stored, when the stored template still
        // has the flag set (so a pending re-download is not lost), or when the path changed. For
        // example, a stored path "a" with the flag off and a new path "a" gives false, while a new
        // path "b" gives true.
        bean.setUpdateTemplate(old == null || old.isUpdateTemplate()
                || !TextUtils.equals(old.getTemplatePath(), bean.getTemplatePath()));
        TaskBaseDataImpl.getInstance().saveObject(TaskConstant.DEFAULT_TEMPLATE_KEY, bean);
    }

    private void parseHead(JSONObject json) {
        if (json == null) {
            return;
        }
        // Merges into the stored head: keys in the JSON overwrite old values, keys absent from it
        // are kept, and every value is stored as its string form.
        HashMap<String, String> head = TaskDataImpl.getInstance().queryTaskListHeadMsg();
        if (head == null) {
            head = new HashMap<>();
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            head.put(key, json.optString(key));
        }
        TaskBaseDataImpl.getInstance().saveObject(TaskConstant.TASK_LIST_HEAD_KEY, head);
    }

    /**
     * Sets each text, number, flag, list or map field of the bean that the JSON has a key for.
     */
    public static <T> T fill(T bean, JSONObject json) {
        // Null JSON leaves the bean untouched, which is how a non-object branch entry becomes an
        // empty branch.
        if (json == null) {
            return bean;
        }
        // getDeclaredFields covers only the bean's own class, so inherited fields are never
        // filled.
        for (Field field : bean.getClass().getDeclaredFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) {
                continue;
            }
            Class<?> type = field.getType();
            try {
                field.setAccessible(true);
                // Types are matched exactly, so wrapper types, List, Map and other classes are
                // skipped. The opt getters coerce values: {"n":"5"} sets an int field n to 5,
                // while a non-numeric value gives 0.
                if (type == String.class) {
                    field.set(bean, json.optString(name));
                } else if (type == int.class) {
                    field.setInt(bean, json.optInt(name));
                } else if (type == long.class) {
                    field.setLong(bean, json.optLong(name));
                } else if (type == float.class) {
                    field.setFloat(bean, (float) json.optDouble(name, 0));
                } else if (type == boolean.class) {
                    field.setBoolean(bean, json.optBoolean(name));
                } else if (type == ArrayList.class && json.optJSONArray(name) != null) {
                    ArrayList<String> list = new ArrayList<>();
                    JSONArray array = json.optJSONArray(name);
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optString(i));
                    }
                    field.set(bean, list);
                } else if (type == HashMap.class && json.optJSONObject(name) != null) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject object = json.optJSONObject(name);
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, object.optString(key));
                    }
                    field.set(bean, map);
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be set is logged and skipped, and the remaining fields are
                // still filled.
                DLog.e(e);
            }
        }
        return bean;
    }
}
