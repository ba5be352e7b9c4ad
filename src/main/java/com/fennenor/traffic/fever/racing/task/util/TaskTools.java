/*
 * Stateless helpers apart from a one-entry cache of the parsed task config, which getTaskConfig
 * refills from AppStart.cache whenever the stored text changes and which TaskParseImpl and
 * isOpenTaskSystem read. The task helpers walk from TaskBean to its content to its branch list,
 * answering null, false or an empty value wherever a link is missing, so callers can chain them.
 * The rest wrap platform lookups, plus the reward and day arithmetic that reads TaskParseManager
 * and the saved day mark.
 */
package com.fennenor.traffic.fever.racing.task.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskBranchBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskContentBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskControlBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskParseManager;
import com.fennenor.traffic.fever.racing.task.model.TaskBaseDataImpl;
import com.fennenor.traffic.fever.racing.utils.DLog;
import com.fennenor.traffic.fever.racing.utils.DeviceUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Static, null-safe helpers of the task system.
 */
public class TaskTools {

    /**
     * The config text that taskConfig was parsed from. It is compared with the current text to
     * tell when the cache is stale.
     */
    private static String configText;
    /**
     * Result of parsing configText. It is null when that text had no readable "cfg.task" object.
     */
    private static JSONObject taskConfig;

    /**
     * The task part ("cfg.task") of the cached app config, parsed again only when the config text
     * changes. Null when there is none.
     */
    public static synchronized JSONObject getTaskConfig() {
        String text = AppStart.cache == null ? null : AppStart.cache.getString("last_app_cfg");
        // Both fields are updated together under the class lock. At start both texts are null, so
        // no parse is tried until a config exists.
        if (!TextUtils.equals(text, configText)) {
            configText = text;
            // Cleared first so a failed parse leaves null instead of the previous config. A failed
            // text is not retried until it changes.
            taskConfig = null;
            try {
                // getJSONObject throws when "cfg" is missing, and that is caught. A missing "task"
                // just gives null.
                taskConfig = new JSONObject(text).getJSONObject("cfg").optJSONObject("task");
            } catch (Exception e) {
                DLog.d("task no task config");
            }
        }
        return taskConfig;
    }

    /**
     * The server's switch "open" of the task config.
     */
    public static boolean isOpenTaskSystem() {
        JSONObject config = getTaskConfig();
        // No config, or no "open" key, means closed.
        return config != null && config.optBoolean("open");
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isPortrait(Context context) {
        // A null context, and any orientation other than landscape, counts as portrait.
        return context == null
                || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getTaskType(TaskBean task) {
        return task == null || task.getTaskContent() == null ? null : task.getTaskContent().getTaskType();
    }

    public static boolean isAppTask(TaskBean task) {
        return TaskConstant.TaskType.APP.equals(getTaskType(task));
    }

    public static boolean isShareTask(TaskBean task) {
        return TaskConstant.TaskType.SHARE.equals(getTaskType(task));
    }

    public static boolean isCompleteTask(TaskBean task) {
        // Unlike isCompleteOrCloseTask, a null task is not complete here.
        return task != null && TaskState.COMPLETED.equals(task.getTaskState());
    }

    /**
     * True for null too: callers go on to use the bean only when this is false.
     */
    public static boolean isCompleteOrCloseTask(TaskBean task) {
        return task == null || TaskState.COMPLETED.equals(task.getTaskState())
                || TaskState.CLOSE.equals(task.getTaskState());
    }

    public static TaskBranchBean getCurrentTaskBranch(TaskBean task) {
        if (task == null || task.getTaskContent() == null) {
            return null;
        }
        // Looks up the branch that the content marks as current. Parsing starts every task at
        // INDEX_ONE.
        return getCurrentTaskBranch(task, task.getTaskContent().getCurrentTaskBranchIndex());
    }

    public static TaskBranchBean getCurrentTaskBranch(TaskBean task, TaskBranchIndex index) {
        ArrayList<TaskBranchBean> branches = branches(task);
        // Linear search by enum identity: null entries are skipped and the first match wins.
        for (TaskBranchBean branch : branches) {
            if (branch != null && branch.getBranchIndex() == index) {
                return branch;
            }
        }
        return null;
    }

    public static TaskBranchBean getLastTaskBranch(TaskBean task) {
        ArrayList<TaskBranchBean> branches = branches(task);
        // Walks back past null entries. Parsing assigns indexes in list order, so this is the
        // branch with the highest index.
        for (int i = branches.size() - 1; i >= 0; i--) {
            if (branches.get(i) != null) {
                return branches.get(i);
            }
        }
        return null;
    }

    private static ArrayList<TaskBranchBean> branches(TaskBean task) {
        if (task == null || task.getTaskContent() == null || task.getTaskContent().getBranchList() == null) {
            // Returns an empty list, never null, so the loops above run without checks.
            return new ArrayList<>();
        }
        return task.getTaskContent().getBranchList();
    }

    public static boolean isVerificationByApp(TaskBean task) {
        TaskBranchBean branch = getCurrentTaskBranch(task);
        return branch != null && branch.isVerificationByApp();
    }

    /**
     * The promoted package for app tasks, otherwise the app that opens the task.
     */
    public static String getTaskPkg(TaskBean task) {
        if (task == null || task.getTaskContent() == null) {
            return null;
        }
        return isAppTask(task) ? task.getTaskContent().getTargetId() : task.getTaskContent().getTargetPkgName();
    }

    public static boolean isInstall(String pkg) {
        if (TextUtils.isEmpty(pkg) || AppStart.mApp == null) {
            return false;
        }
        try {
            // Only the lookup matters here: getPackageInfo throws NameNotFoundException for a
            // package that is not installed.
            AppStart.mApp.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstall(TaskBean task) {
        return isInstall(getTaskPkg(task));
    }

    public static boolean isAppOnForeground(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The package must be among a foreground process's packages. One process can host
            // several packages, hence the list check.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.pkgList != null && Arrays.asList(info.pkgList).contains(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> getBrowserPkg(String browsers) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(browsers)) {
            // Splits on commas and trims, so " a, ,b" gives [a, b].
            for (String pkg : browsers.split(",")) {
                if (!TextUtils.isEmpty(pkg.trim())) {
                    list.add(pkg.trim());
                }
            }
        }
        return list;
    }

    /**
     * The default handler of web links, or "" when there is none or only the chooser.
     */
    public static String getSystemBrowserPkg(Context context) {
        if (context == null) {
            return "";
        }
        // A bare http link asks which activity handles web links. MATCH_DEFAULT_ONLY keeps only
        // activities that accept the default category.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no default chosen, the match is the system resolver, whose package is "android".
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return "";
        }
        return info.activityInfo.packageName;
    }

    /**
     * "allTask" or no type matches every task.
     */
    public static boolean matchTaskType(TaskContentBean content, String taskType) {
        if (TextUtils.isEmpty(taskType) || TaskConstant.TaskType.ALL_TASK.equals(taskType)) {
            return true;
        }
        // A specific type never matches null content.
        return content != null && taskType.equals(content.getTaskType());
    }

    /**
     * The link to open; a store link gets this app as its install referrer.
     */
    public static String linkAppUri(Context context, TaskContentBean content, String uri, boolean isStore) {
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        if (isStore && context != null && !uri.contains("referrer=")) {
            uri += (uri.contains("?") ? "&" : "?") + "referrer=utm_source%3D" + context.getPackageName();
        }
        return uri;
    }

    /**
     * A server path becomes a full URL on the studio's server; full URLs stay as they are.
     */
    public static String linkImgUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return Constant.getUrlResource(Constant.currentDomain, path);
    }

    /**
     * Now, in ms, cut down to the start of the day, hour, minute or second.
     */
    public static long getNowTime(TaskConstant.DateFormat format) {
        // Uses the device's default time zone, so the start of day is local midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        // A null format throws NullPointerException here. For example, at 14:35:20.123 DATE gives
        // 00:00:00.000 today, HOURS gives 14:00:00.000 and MINUTES gives 14:35:00.000; any other
        // constant only clears the milliseconds.
        switch (format) {
            // each unit also clears the smaller ones below it
            case DATE:
                c.set(Calendar.HOUR_OF_DAY, 0);
            case HOURS:
                c.set(Calendar.MINUTE, 0);
            case MINUTES:
                c.set(Calendar.SECOND, 0);
            default:
                break;
        }
        return c.getTimeInMillis();
    }

    /**
     * True when today is not the day saved under "markNowDateKey".
     */
    public static boolean exchangeDate() {
        // Both sides are local day starts, so this turns true at local midnight and stays true
        // until the new day is saved under the key.
        return getNowTime(TaskConstant.DateFormat.DATE) != TaskBaseDataImpl.getInstance().queryLongData(TaskConstant.MARK_NOW_DATE_KEY);
    }

    public static String getIntersCurrentLocationType() {
        ITaskManger manager = ITaskManger.getInstance();
        // While the SDK interstitial is up, it is the location; otherwise the manager's popup
        // window location type is used.
        return manager.isShowInterstitial() ? TaskShowLocationType.SDK_INTERSTITIAL : manager.getShowPopWindowLocationType();
    }

    /**
     * Photo interstitials fill a phone's screen; the others float.
     */
    public static int matchIntersDialogTheme(TaskBean task) {
        String style = task == null || task.getTaskContent() == null ? null : task.getTaskContent().getSdkInterStyle();
        boolean photo = TaskConstant.LocationStyle.PHOTO_STYLE.equals(style) || TaskConstant.LocationStyle.PHOTO_TEXT_STYLE.equals(style);
        // A pad never gets the full-screen theme, whatever the style.
        if (photo && !DeviceUtil.isPad(AppStart.mApp)) {
            return R.style.simgamestraffic_task_full_dialog;
        }
        return R.style.simgamestraffic_task_wrap_dialog;
    }

    /**
     * The game's fixed count when it set one, else the branch's rewards times the game's or the
     * server's exchange.
     */
    public static int calculateRewardsCount(TaskBean task, TaskBranchBean branch, TaskControlBean control) {
        if (branch == null) {
            return 0;
        }
        TaskParseManager parse = TaskParseManager.getInstance();
        // A fixed count set by the game wins, even when the branch's rewards are zero.
        if (parse.getRewardsCount() > 0) {
            return parse.getRewardsCount();
        }
        float exchange = parse.getExchange();
        if (exchange <= 0) {
            // The exchange comes from the game first, then from the server control, and falls back
            // to 1 when neither is positive.
            exchange = control != null && control.getExchange() > 0 ? control.getExchange() : 1f;
        }
        // For example, 5 rewards at exchange 2.5 is 12.5, which Math.round turns into 13.
        return Math.round(branch.getRewards() * exchange);
    }

    /**
     * 32, 50 or 90 dp by screen height, in px.
     */
    public static int calculateSmartBannerHeight(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Uses the current orientation's height, so landscape usually lands in a smaller band. For
        // example, 1920 px at density 3 is 640 dp, giving 50 dp, which is 150 px.
        float heightDp = dm.heightPixels / dm.density;
        return DeviceUtil.dip2px(activity, heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The popup menu's margin, 10 dp in px.
     */
    public static int getMoreMenuMargin(Context context) {
        return DeviceUtil.dip2px(context, 10);
    }

    public static void setCopyText(Context context, String text) {
        // Only null is rejected; an empty string is still copied.
        if (context == null || text == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // "task" is the clip's label, not its content.
            cm.setPrimaryClip(ClipData.newPlainText("task", text));
        }
    }

    /**
     * Hides the status bar; the activity keeps its ActionBar.
     */
    public static void setWindowFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        // The WebView is detached from its parent before destroy, since the platform expects a
        // destroyed WebView to be out of the view tree.
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }
}
