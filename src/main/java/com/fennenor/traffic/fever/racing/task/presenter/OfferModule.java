/*
 * Backs the task list and task detail pages of a WebActivity, plus the banner, native and
 * interstitial task data. Each static method takes an activity and a message string; several
 * return packaged text, and others start a task, close the activity or report device facts. The
 * methods do not call each other. They share state through singletons: TaskDataImpl,
 * TaskBaseDataImpl, TaskPresenterImpl and ITaskManger. A list click or executeTask saves an
 * actuator under a location type, and the detail, start and copy calls later look actuators up by
 * location type. Nothing is found until some path has saved an actuator under that key.
 */
package com.fennenor.traffic.fever.racing.task.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fennenor.traffic.fever.racing.task.TaskEnterType;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuator;
import com.fennenor.traffic.fever.racing.task.actuator.TaskActuatorFactory;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskActuatorManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskLanguageManager;
import com.fennenor.traffic.fever.racing.task.model.TaskBaseDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskStatistics;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.util.TaskTools;
import com.fennenor.traffic.fever.racing.task.view.TaskShowMsg;
import com.fennenor.traffic.fever.racing.task.view.WebActivity;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;
import com.fennenor.traffic.fever.racing.utils.jsbridge.JsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferModule implements JsModule {
    private static final String TAG = "Task_OfferModule";

    @Override
    public String getModuleName() {
        return "offer";
    }

    /**
     * Loads the tasks for the list location, using the list type chosen in ITaskManger, and
     * returns them packaged; jsonMessages is not read.
     */
    public static String getOfferDatas(WebActivity activity, String jsonMessages) {
        if (DLog.isDebug()){
            DLog.d("Task_OfferModule load task list data");
        }
        if (null == activity) return null;
        ArrayList<TaskBean> taskList = null;
        try {
            // The unchecked cast sits inside the try, so any exception from loading or casting is
            // printed and leaves taskList null.
            taskList = (ArrayList<TaskBean>) TaskPresenterImpl.getInstance().loadTask(true, ITaskManger.getInstance().getShowTaskListType(), TaskShowLocationType.LIST);
        } catch (Exception e){
            e.printStackTrace();
        }
        // An empty or failed load finishes the activity, but execution still continues to the
        // packaging step below.
        if (taskList == null || taskList.size() <= 0) {
            activity.finish();
        }

        // isBack works as a once-only flag: the first load sets it, so reloads in the same
        // activity skip the list-show statistics.
        if (!activity.isBack) {
            //任务没有执行的时候才统计
            if (!TaskActuatorManager.getInstance().isExecuteTaskList()) {
                TaskStatistics.getInstance().taskListShow(taskList);
            }
            activity.isBack = true;
        }
        // The true flag selects list packaging; getTaskDetailData packages a single task with
        // false.
        return TaskPresenterImpl.getInstance().packageTask(true, taskList);
    }

    /**
     * Wraps the clicked task in a factory actuator and tags it with the list location and the list
     * enter type. It then stores the actuator under the list location before executing it with
     * true, so lookups by the list location type return it. If no actuator matches the task,
     * nothing happens.
     */
    public static void gotoTaskDetial(WebActivity activity, String taskId){
        if (DLog.isDebug()){
            DLog.d("Task_OfferModule click task list, taskId:" + taskId);
        }
        TaskBean task = TaskDataImpl.getInstance().queryTaskList(taskId);

        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(task);
        if (null == taskActuator) return;
        taskActuator.setTask(task);
        task.setShowLocationType(TaskShowLocationType.LIST);
        task.setEnterType(ITaskManger.getInstance().getShowTaskListEnterType());
        TaskDataImpl.getInstance().saveActuatorTask(TaskShowLocationType.LIST, taskActuator);
        TaskPresenterImpl.getInstance().executeTask(activity, taskActuator, true);
    }

    /**
     * Finds the actuator stored under the location type saved in TaskBaseDataImpl under
     * DETAIL_LOCATION_TYPE_KEY, and returns null if there is none. preloadTask(false) runs first
     * on every call, even when null is returned.
     */
    public static String getTaskDetailData(WebActivity activity, String jsParams) {
        TaskPresenterImpl.getInstance().preloadTask(false);

        String locationType = TaskBaseDataImpl.getInstance().queryData(TaskConstant.DETAIL_LOCATION_TYPE_KEY);
        TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);

        if (null == taskActuator)  return null;
        TaskBean task = taskActuator.getTask();
        // The constant-first equals means a null location type simply skips the override; for the
        // native SDK location, the enter type is forced to SDK_NATIVE before packaging.
        if (TaskShowLocationType.SDK_NATIVE.equals(locationType)){
            task.setEnterType(TaskEnterType.SDK_NATIVE);
        }
        if (DLog.isDebug()){
            DLog.d("Task_OfferModule load show detail task data，task id:"+task.getId());
        }
        return TaskPresenterImpl.getInstance().packageTask(false, task);
    }


    /**
     * Uses the same lookup as getTaskDetailData but executes with false, unlike the true passed
     * from the list and single-task paths.
     */
    public static void startAction(WebActivity activity, String taskId) {
        if (DLog.isDebug()){
            DLog.d("Task_OfferModule click detail page button, taskId:"+taskId);
        }
        String locationType = TaskBaseDataImpl.getInstance().queryData(TaskConstant.DETAIL_LOCATION_TYPE_KEY);
        TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);

        if (null == taskActuator)  return;
        TaskPresenterImpl.getInstance().executeTask(activity, taskActuator, false);
        TaskBean task = taskActuator.getTask();
        // The RUNNING state is set and saved to today's tasks after executeTask returns, and only
        // when the actuator still holds a task.
        if (null != task) {
            task.setTaskState(TaskState.RUNNING);
            TaskDataImpl.getInstance().updateTodayTask(task);
        }
    }

    /**
     * From the list location, unless TaskTools.exchangeDate() is true, the page switches back to
     * the task list. For any other location, or when exchangeDate is true,
     * statisticsIntersPopClose is called for that location and the activity finishes.
     */
    public static void gotoOffer(WebActivity activity, String jsParams) {
        if (DLog.isDebug()) {
            DLog.d("Task_OfferModule gotoOffer");
        }
        String locationType = TaskBaseDataImpl.getInstance().queryData(TaskConstant.DETAIL_LOCATION_TYPE_KEY);
        // The constant-first equals sends a null location type to the else branch.
        if(TaskShowLocationType.LIST.equals(locationType) && !TaskTools.exchangeDate()){
            if (null != activity) {
                activity.showTaskList();
            }

        }else {
            ITaskManger.getInstance().statisticsIntersPopClose(locationType);
            activity.finish();
        }
    }

    public static void showRuleDetailCallBack(WebActivity activity,String groupId){
        if (DLog.isDebug()) {
            DLog.d("Task_OfferModule show rule now");
        }
        // Preloads tasks and sets the activity's showRule flag; groupId is not read.
        TaskPresenterImpl.getInstance().preloadTask(false);
        if (null != activity) activity.showRule = true;
    }

    /**
     * 展现横幅任务
     */
    public static String getShowBannerTaskData(Activity activity, String msg) {
        // The activity and message are not read; the data comes only from the fixed banner
        // location key.
        return TaskDataImpl.getInstance().loadShowTaskData(TaskShowLocationType.SDK_BANNER);
    }

    /**
     * 展现nativie原生任务
     */
    public static String getShowNativeTaskData(Activity activity, String msg) {
        return TaskDataImpl.getInstance().loadShowTaskData(TaskShowLocationType.SDK_NATIVE);
    }

    /**
     * 展现插屏任务数据
     */
    public static String getShowIntersTaskData(Activity activity, String msg){
        // Unlike banner and native, the interstitial location is picked at call time, so the data
        // follows whichever location TaskTools currently reports.
        String locationType = TaskTools.getIntersCurrentLocationType();
        return TaskDataImpl.getInstance().loadShowTaskData(locationType);
    }

    /**
     * Reads the enterType field of jsonMessage and uses it as the key of the stored actuator, then
     * copies it to the task's show location type. The call ends without executing if the actuator
     * or task is missing, or if the task is already complete.
     */
    public static void startExcuteTask(Activity activity, String jsonMessage){
        if (DLog.isDebug()) {
            DLog.d("Task_OfferModule execute single task, msg:" + jsonMessage);
        }
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(jsonMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException is only printed, so jsObj stays null and this check ends the call.
        if (jsObj == null) return;

        String enterType = jsObj.optString("enterType");
        TaskActuator taskActuator = TaskDataImpl.getInstance().queryActuatorTask(enterType);
        if (null == taskActuator) return;
        TaskBean task = taskActuator.getTask();
        if (null == task) return;
        if (TaskTools.isCompleteTask(task)) return;
        task.setShowLocationType(enterType);
        TaskPresenterImpl.getInstance().executeTask(activity, taskActuator, true);
    }
    /**
     * 根据任务的ID和来源参数准备执行任务
     */
    public static void executeTask(Activity activity, String taskId, String fromType){
        // Unlike gotoTaskDetial, the enter type comes from fromType, the actuator is saved under
        // the ALL location through TaskActuatorImpl, and execution uses false.
        TaskBean task = TaskDataImpl.getInstance().queryTaskList(taskId);
        if (null == task) {
            return;
        }
        task.setEnterType(fromType);
        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(task);
        if (null == taskActuator) return;
        taskActuator.setTask(task);
        TaskActuatorImpl.getInstance().saveTaskActuator(TaskShowLocationType.ALL, taskActuator);
        task.setShowLocationType(TaskShowLocationType.ALL);
        TaskPresenterImpl.getInstance().executeTask(activity, taskActuator, false);
    }

    /***
     * 退出webview
     */
    public static void exit(WebActivity activity, String jsParams) {
        // Any exception raised inside is printed and not rethrown to the caller.
        try {
            if (DLog.isDebug()){
                DLog.d("task js exist");
            }
            if (null != activity) activity.finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the detail text of the current branch of the task held by the actuator stored under
     * ITaskManger's copy location type. It then shows the localized success message and reports
     * copy statistics. An empty copy location, a missing actuator or a missing branch ends the
     * call silently.
     */
    public static void copyToClipboard(WebActivity activity, String jsonMessages) {
        if (DLog.isDebug()){
            DLog.d("Task_OfferModule copyToClipboard locationType："+ITaskManger.getInstance().getCopyLocationType());
        }
        if (TextUtils.isEmpty(ITaskManger.getInstance().getCopyLocationType())) return;
        TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(ITaskManger.getInstance().getCopyLocationType());
        if (null == taskActuator) return;
        TaskBean task = taskActuator.getTask();
        TaskBranchBean branch = TaskTools.getCurrentTaskBranch(task);
        if(null == branch) return;
        String copy = branch.getDetailCopy();
        // The enter type is set before copyData runs, so the statistics see the copy enter type.
        task.setEnterType(ITaskManger.getInstance().getCopyEnterType());
        TaskTools.setCopyText(activity, copy);
        String copyMsg = TaskLanguageManager.getInstance().matchCopyMsgLang();
        TaskShowMsg.getInstance().showCopySuccessMsg(activity, copyMsg);
        TaskStatistics.getInstance().copyData(task);

    }

    public static String getHeadAttribute(WebActivity activity, String jsonMessages){
        // Builds the header JSON. Without stored attributes it uses the localized title and a
        // fixed background colour. With stored attributes every entry is copied, and the
        // background-image value is first passed through TaskTools.linkImgUrl. A JSONException
        // returns the empty result rather than partial JSON.
        String result = "";
        try {
            HashMap<String,String> headAttr = TaskDataImpl.getInstance().queryTaskListHeadMsg();
            TaskLanguageManager languageManager = TaskLanguageManager.getInstance();
            JSONObject jsonObject = new JSONObject();
            if(headAttr == null) {
                jsonObject.put(TaskConstant.HEAD_TITLE, languageManager.matchTaskTitleLang());
                jsonObject.put(TaskConstant.HEAD_BG_COLOR, "#DC2625");
            }else{
                for(Map.Entry<String,String> entry: headAttr.entrySet()){
                    if(TaskConstant.HEAD_BG_IMG.equals(entry.getKey())){
                        String url = TaskTools.linkImgUrl(entry.getValue());
                        jsonObject.put(entry.getKey(), url);
                    } else{
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // These localized texts are put last, so they replace any header entries with the same
            // key; the description only where the header gives none.
            jsonObject.put(TaskConstant.EARN_REWARDS,languageManager.matchEarnMsgLang());
            jsonObject.put(TaskConstant.COPY_BUTTON,languageManager.matchCopyLang());
            if (!jsonObject.has(TaskConstant.HEAD_DETAIL)) jsonObject.put(TaskConstant.HEAD_DETAIL,languageManager.matchHeadDetailLang());
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 是否是平板
     */
    public static boolean isPad(Activity activity, String jsonMessage) {
        // A null activity counts as not a tablet.
        return activity != null ? DeviceUtil.isPad(activity) : false;
    }

    /**
     * 获取屏幕宽
     */
    public static int getScreenWidth(Activity activity, String jsonMessage) {
        // Returns 0 when the activity or window service is missing.
        if (null == activity) return 0;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) return 0;

        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        // Converts pixels to dp, and the cast truncates the result: 1080 px at density 2.75 gives
        // 392.7, returned as 392.
        int widthDp = (int) (dm.widthPixels / dm.density);
        if (DLog.isDebug()){
            DLog.d("Task_OfferModule ScreenWidth:"+widthDp);
        }
        return widthDp;
    }

    /**
     * 获取屏幕高
     */
    public static int getScreenHeight(Activity activity, String jsonMessage) {
        if (null == activity) return 0;

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) return 0;

        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        // For example, 1920 px at density 2.75 gives 698.18, returned as 698.
        int heightDp = (int) (dm.heightPixels / dm.density);

        if (DLog.isDebug()){
            DLog.d("Task_OfferModule ScreenWidth:"+heightDp);
        }
        return heightDp;
    }

    public static boolean isPortrait(Activity activity, String jsonMessage) {
        // Defaults to portrait: a null activity or configuration, and any orientation other than
        // landscape, such as undefined, return true. Only ORIENTATION_LANDSCAPE returns false.
        if (null == activity) return true;

        Configuration config = activity.getResources().getConfiguration();
        if (null == config) return true;

        int orientation = config.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        return true;
    }
}
