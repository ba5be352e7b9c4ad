/*
 * Robolectric tests that run TaskAgent's offer-wall tasks from start to finish against the config
 * StudioServer serves. initData parses the tasks into today's pool and unpacks the page template;
 * pages then show tasks in the list, pop-up, banner, native and interstitial surfaces, and
 * finished tasks pay out through listeners. Pages are driven with call(), which sends a bridge
 * request the way a page's prompt() does and returns the answer, while webView() and page() find
 * which view and page are showing. Each test begins in start(), which resets the shared
 * ITaskManger flags and reward settings and reruns initData, so the served tasks 1001 (an app
 * task) and 1002 (a web task) are in place.
 */
package com.fennenor.traffic.fever.racing.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennenor.traffic.fever.racing.R;

import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.task.bean.TaskBean;
import com.fennenor.traffic.fever.racing.task.bean.TaskTemplateBean;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.fennenor.traffic.fever.racing.task.manager.TaskActuatorManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskHasManager;
import com.fennenor.traffic.fever.racing.task.manager.TaskManager;
import com.fennenor.traffic.fever.racing.task.model.TaskBaseDataImpl;
import com.fennenor.traffic.fever.racing.task.model.TaskDataImpl;
import com.fennenor.traffic.fever.racing.task.presenter.OfferModule;
import com.fennenor.traffic.fever.racing.task.presenter.TaskActiveImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskActuatorImpl;
import com.fennenor.traffic.fever.racing.task.presenter.TaskPresenterImpl;
import com.fennenor.traffic.fever.racing.task.util.TaskBranchIndex;
import com.fennenor.traffic.fever.racing.task.util.TaskConstant;
import com.fennenor.traffic.fever.racing.task.util.TaskState;
import com.fennenor.traffic.fever.racing.task.view.TaskBrowser;
import com.fennenor.traffic.fever.racing.task.view.TaskShowMsg;
import com.fennenor.traffic.fever.racing.task.view.WebActivity;
import com.zenratra.core.plugin.InfoUpdateCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StudioServer;

/**
 * The task offer-wall's jobs, from the config the stand-in server serves to the rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskAgentTest {
    /**
     * The package that task 1001 targets; the store link carries it, and installing it or passing
     * it to setTaskFinished marks that task done.
     */
    static final String APP_PKG = "com.example.racingpartner";
    /**
     * The activity the agent opens pages from; its next started activity shows what a call
     * launched.
     */
    Activity host;
    /**
     * Filled by the listeners the tests set, as a name plus count such as "Gold50", or "active"
     * plus count for the active listener, so a double payment shows up as an extra entry.
     */
    final List<String> rewards = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StudioServer.start();
    }

    /** The config from the stand-in, then TaskAgent.initData as the SDK runs it once the config is in. */
    @Before
    public void start() throws Exception {
        // The fetch must finish before initData, which reads the cached config; 20 s is the limit.
        final CountDownLatch fetched = new CountDownLatch(1);
        BaseAgent.updateInfo(new InfoUpdateCallback() {
            @Override
            public void onCall() {
                fetched.countDown();
            }
        });
        assertTrue(fetched.await(20, TimeUnit.SECONDS));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // onDestroy drops listeners left by an earlier test; the settings test checks this for the
        // rewards listener.
        TaskAgent.onDestroy(host);
        // These flags live on the object ITaskManger.getInstance returns and decide which surfaces
        // may show, so each test starts with nothing marked as showing and with coins shown.
        ITaskManger.getInstance().setShowIntersPop(false);
        ITaskManger.getInstance().setShowNativeIng(false);
        ITaskManger.getInstance().setShowInterstitial(false);
        ITaskManger.getInstance().setShowCoins(true);
        ITaskManger.getInstance().setOpenDialog(false);
        // Clears the values a setRewards call in the settings test leaves behind, such as its
        // multiplier of 3.
        TaskAgent.setRewards(null, null, null, 0, 0f);
        restartWith();
        // Waits up to 200 × 50 ms = 10 s while the template is still marked for update, so the
        // unpacked pages exist before a test opens them.
        for (int i = 0; i < 200 && template().isUpdateTemplate(); i++) Thread.sleep(50);
    }

    /**
     * Single-quoted JSON, which org.json accepts: a share task 1004 shown only in the list, with
     * one branch paying 30 Gold and no experience time.
     */
    static final String SHARE = "{'id':'1004','weight':3,'locationTypeList':['list'],'taskContent':{'taskType':'share',"
            + "'webUrl':'https://127.0.0.1:8443/task/web/partner.html','targetPkgName':'com.example.chat','title':'Tell a friend',"
            + "'branchList':[{'experienceTime':0,'rewards':30,'rewardsName':'Gold'}]}}";

    /** The config with these tasks added, handed to initData as the SDK does once the config is in. */
    void restartWith(String... tasks) throws Exception {
        // Each extra task is appended to cfg.task.tasks in the cached config and written back
        // before initData, which takes its config from the cache; with no arguments, initData
        // reruns on the served config.
        JSONObject config = new JSONObject(AppStart.cache.getString("last_app_cfg"));
        for (String task : tasks) config.getJSONObject("cfg").getJSONObject("task").getJSONArray("tasks").put(new JSONObject(task));
        AppStart.cache.putString("last_app_cfg", config.toString());
        TaskAgent.initData(host);
        final CountDownLatch done = new CountDownLatch(1);
        // A job submitted after initData is awaited for up to 20 s, and the tests assume that
        // initData's own queued work has run by the time this job does.
        TaskPresenterImpl.submitTask(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void everyInitDataCallTakesTheConfigItIsHanded() throws Exception {
        // A second initData in the same test, here with task 1004 added, must take the new config
        // instead of keeping the one from start().
        restartWith(SHARE);
        assertNotNull(TaskDataImpl.getInstance().queryTaskList("1004"));
    }

    @Test
    public void aShareStartedFromTheListPaysOnceAfterItsRestart() throws Exception {
        restartWith(SHARE);
        TaskAgent.setRewardsListener((context, name, count) -> rewards.add(name + count));
        TaskAgent.showTaskList(host, 0, TaskEnterType.OFFER);
        ActivityController<WebActivity> list = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        call(webView(list.get().getWindow().getDecorView()), "gotoTaskDetial", "1004");
        // Opening the share task's detail starts a chooser instead of a page.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list.get()).getNextStartedActivity().getAction());
        // The list page goes through pause, stop and restart, as it would when the user comes back
        // from sharing.
        list.pause().stop().restart().resume();
        TaskAgent.onRestart(); // then back in the game
        TaskAgent.selfOnResume(host);
        TaskAgent.selfOnResume(host);
        // The second resume must pay nothing more, leaving one entry made of the branch's name and
        // amount.
        assertEquals(Arrays.asList("Gold30"), rewards);
        assertFalse(ITaskManger.getInstance().isExecuteShareRestart());
    }

    @Test
    public void anAppTaskForTheGameItselfClosesItsPageAndOpensNothing() throws Exception {
        // An app task whose target is this game's own package, shown only in sdk_native.
        restartWith("{'id':'1003','weight':3,'locationTypeList':['sdk_native'],'taskContent':{'taskType':'app',"
                + "'targetId':'com.fennenor.traffic.fever.racing','targetPkgName':'com.fennenor.traffic.fever.racing','appStore':'com.android.vending',"
                + "'appStoreUri':'market://details?id=com.fennenor.traffic.fever.racing','title':'Win the daily cup','sdkNativeStyle':'default',"
                + "'branchList':[{'rewards':20,'rewardsName':'Gold','showDetail':true,'verificationByApp':true}]}}");
        // Task 1002 is moved to the list only, so 1003 is the task the native view picks.
        TaskBean web = TaskDataImpl.getInstance().queryTaskList("1002");
        web.setLocationTypeList(new ArrayList<>(Arrays.asList("list")));
        TaskDataImpl.getInstance().updateTodayTask(web);
        install("com.android.vending");
        WebView nativeView = webView(TaskAgent.getTaskNativeView(null));
        assertEquals("1003", new JSONObject(call(nativeView, "getShowNativeTaskData", "")).getString("id"));
        // Starting from the native view opens a WebActivity page, which is built from the host's
        // next intent.
        call(nativeView, "startExcuteTask", "{\"enterType\":\"sdk_native\"}");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        call(webView(page.getWindow().getDecorView()), "startAction", "1003");
        // Starting the game's own task finishes the page and launches nothing from the page or
        // from host.
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aNativeViewSwapsItsFinishedTaskForTheNextOne() throws Exception {
        // A web task 1005 run inside a WebView and shown in sdk_native, with a 10 s experience
        // time.
        restartWith("{'id':'1005','weight':3,'locationTypeList':['sdk_native'],'taskContent':{'taskType':'web',"
                + "'webUrl':'https://127.0.0.1:8443/task/web/news.html','runByWebView':true,'title':'More news','sdkNativeStyle':'default',"
                + "'branchList':[{'experienceTime':10,'rewards':20,'rewardsName':'Gold'}]}}");
        ViewGroup nativeView = (ViewGroup) TaskAgent.getTaskNativeView(null);
        // The view is attached to host so that the later window visibility change reaches it.
        host.setContentView(nativeView);
        WebView first = webView(nativeView);
        // The task the sdk_native actuator reports as shown is completed directly, without going
        // through the page.
        TaskBean shown = TaskActuatorImpl.getInstance().queryTaskActuator("sdk_native").getTask();
        TaskManager.getInstance().completeTask(shown);
        TaskAgent.isOpenRemindDialog(true);
        TaskShowMsg.getInstance().showRewardsMsg(null); // a reward with no screen to show it on
        // Runs the main-thread work that the completion and the reward message posted.
        idle(0);

        // The test expects becoming visible again to be what triggers the swap.
        nativeView.dispatchWindowVisibilityChanged(View.VISIBLE);
        idle(0); // the next layout pass
        // Exactly one child: the old WebView is replaced, not joined by a second one.
        assertEquals(1, nativeView.getChildCount());
        WebView next = webView(nativeView);
        assertTrue(next != first);
        String nextId = new JSONObject(call(next, "getShowNativeTaskData", "")).getString("id");
        // The new task differs from the finished one and is one of the two native tasks in this
        // config.
        assertTrue(!nextId.equals(shown.getId()) && Arrays.asList("1002", "1005").contains(nextId));
    }

    @Test
    public void aGivenListHeadDescriptionReachesThePage() throws Exception {
        // The third argument, the text for an empty list, is null; the title and detail must still
        // reach the page.
        TaskAgent.setTaskListHead("Garage tasks", "Earn gems", null);
        TaskAgent.showTaskList(host, 0, TaskEnterType.OFFER);
        WebActivity list = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        JSONObject head = new JSONObject(call(webView(list.getWindow().getDecorView()), "getHeadAttribute", ""));
        assertEquals("Garage tasks", head.getString("headTitle"));
        assertEquals("Earn gems", head.getString("headDetail"));
    }

    /**
     * The bean stored under the default template key; the tests treat its update flag turning
     * false as the template being ready.
     */
    static TaskTemplateBean template() {
        return (TaskTemplateBean) TaskBaseDataImpl.getInstance().queryObject(TaskConstant.DEFAULT_TEMPLATE_KEY);
    }

    /** A page's bridge call, sent the way the page sends it: prompt() on the view's chrome client. */
    static String call(WebView view, String method, String arg) {
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "file://page", "OfferBridge://offer/" + method + "?" + arg, "", result));
        return answer[0];
    }

    /**
     * Depth-first search in child order: returns the view itself if it is a WebView, otherwise the
     * first WebView found below it, or null when there is none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The file name of the last loaded URL, so ".../offer_v1/offerwall.html" gives
     * "offerwall.html"; throws a NullPointerException if nothing has loaded yet.
     */
    static String page(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Advances the main looper's clock by the given seconds and runs whatever falls due; idle(0)
     * runs only tasks that are already due.
     */
    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void initDataParsesTasksBuildsTodaysPoolAndUnzipsTheTemplate() {
        // Today's pool holds the two served tasks in order: the app task with two branches, then
        // the web task.
        ArrayList<TaskBean> today = TaskDataImpl.getInstance().queryTodayTask();
        assertEquals(2, today.size());
        assertEquals("app", today.get(0).getTaskContent().getTaskType());
        assertEquals(2, today.get(0).getTaskContent().getBranchList().size());
        assertEquals("web", today.get(1).getTaskContent().getTaskType());
        assertFalse(template().isUpdateTemplate());
        // The zip is unpacked under offer_v1 and then removed.
        assertTrue(new File(TaskConstant.defaultTemplatePubPath + "/offer_v1/offerwall.html").exists());
        assertFalse(new File(TaskConstant.defaultTemplatePubPath + "/offer_v1.zip").exists());
        assertNotNull(TaskDataImpl.getInstance().queryTaskControlMsg());
    }

    @Test
    public void hasDataAnswersPerLocationAndBannersWaitWhileOtherSurfacesAreBusy() {
        assertTrue(TaskAgent.hasData(0, false, TaskShowLocationType.LIST));
        assertTrue(TaskAgent.hasData("1001"));
        assertFalse(TaskAgent.hasData("9999"));
        assertTrue(TaskAgent.hasBannerTaskData());
        assertEquals("app", ITaskManger.getInstance().getShowBannerType());
        assertTrue(TaskAgent.hasNativeTaskData());
        assertTrue(TaskAgent.hasInterstitialTaskData());
        // Banners wait while a native view or a detail page is marked as showing, and answer true
        // again once both are cleared.
        ITaskManger.getInstance().setShowNativeIng(true);
        assertFalse(TaskAgent.hasBannerTaskData());
        ITaskManger.getInstance().setShowNativeIng(false);
        TaskActuatorManager.getInstance().setShowDetailIng(true);
        assertFalse(TaskAgent.hasBannerTaskData());
        TaskActuatorManager.getInstance().setShowDetailIng(false);
        assertTrue(TaskAgent.hasBannerTaskData());
    }

    @Test
    public void taskListDetailPageAndBrowserRunThroughTheBridge() throws Exception {
        TaskAgent.showTaskList(host, 0, TaskEnterType.OFFER);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity list = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = webView(list.getWindow().getDecorView());
        // The list opens on offerwall.html in a WebActivity started from host.
        assertEquals("offerwall.html", page(view));
        JSONArray tasks = new JSONArray(call(view, "getOfferDatas", ""));
        assertEquals(2, tasks.length());
        assertEquals("1001", tasks.getJSONObject(0).getString("id"));
        assertEquals(100, tasks.getJSONObject(0).getInt("rewards"));
        assertEquals("Free Gold", new JSONObject(call(view, "getHeadAttribute", "")).getString("headTitle"));

        // Detail navigation for the app task stays in the same WebView, and gotoOffer returns to
        // the list.
        call(view, "gotoTaskDetial", "1001");
        assertEquals("taskdetail.html", page(view));
        assertEquals("1001", new JSONObject(call(view, "getTaskDetailData", "")).getString("id"));
        call(view, "gotoOffer", "");
        assertEquals("offerwall.html", page(view));

        // The web task opens TaskBrowser instead, loading the task's webUrl, with the title view
        // in its custom action bar.
        call(view, "gotoTaskDetial", "1002");
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(TaskBrowser.class.getName(), web.getComponent().getClassName());
        TaskBrowser browser = Robolectric.buildActivity(TaskBrowser.class, web).setup().get();
        assertEquals("https://127.0.0.1:8443/task/web/news.html", shadowOf(browser.getWebView()).getLastLoadedUrl());
        assertNotNull(browser.getActionBar().getCustomView().findViewById(R.id.simgamestraffic_task_actionbar_title));
    }

    @Test
    public void popWindowBannerNativeAndHomeInterstitialShowTheirTask() throws Exception {
        // At game over, the pop-up dialog shows web task 1002 on interstitialDesc.html.
        TaskAgent.showTaskByDialog(host, 0, TaskEnterType.GAME_OVER);
        Dialog pop = ShadowDialog.getLatestDialog();
        WebView popView = webView(pop.getWindow().getDecorView());
        assertEquals("interstitialDesc.html", page(popView));
        JSONObject popTask = new JSONObject(call(popView, "getShowIntersTaskData", ""));
        assertEquals("1002", popTask.getString("id"));
        // Starting the task with the enterType the page received dismisses the pop-up and opens
        // TaskBrowser.
        call(popView, "startExcuteTask", "{\"enterType\":\"" + popTask.getString("enterType") + "\"}");
        assertFalse(pop.isShowing());
        assertEquals(TaskBrowser.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        idle(0);
        TaskAgent.selfOnResume(host);

        // Banner style 2 shows app task 1001, and the native view shows 1002.
        WebView banner = webView(TaskAgent.getTaskBannerView(2, null));
        assertEquals("banner.html", page(banner));
        assertEquals("1001", new JSONObject(call(banner, "getShowBannerTaskData", "")).getString("id"));
        WebView nativeView = webView(TaskAgent.getTaskNativeView(null));
        assertEquals("nativeDesc.html", page(nativeView));
        assertEquals("1002", new JSONObject(call(nativeView, "getShowNativeTaskData", "")).getString("id"));

        TaskAgent.showTaskInterstitialView("home", null);
        Dialog inter = ShadowDialog.getLatestDialog();
        assertTrue(inter.isShowing());
        // While the home interstitial is up, the test expects the first banner query to answer
        // false and the one right after it to answer true.
        assertFalse(TaskAgent.hasBannerTaskData());
        assertTrue(TaskAgent.hasBannerTaskData());
        WebView interView = webView(inter.getWindow().getDecorView());
        assertEquals("1001", new JSONObject(call(interView, "getShowIntersTaskData", "")).getString("id"));
        // Starting from the interstitial opens a detail page marked with TASK_DETAIL_KEY, not the
        // task itself.
        call(interView, "startExcuteTask", "{\"enterType\":\"sdk_inter\"}");
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra(TaskConstant.TASK_DETAIL_KEY, false));
        WebActivity detailPage = Robolectric.buildActivity(WebActivity.class, detail).setup().get();
        assertEquals("taskdetail.html", page(webView(detailPage.getWindow().getDecorView())));
        // The interstitial is still up after 7 s and gone by 8 s.
        idle(7);
        assertTrue(inter.isShowing());
        idle(1);
        assertFalse(inter.isShowing());
    }

    @Test
    public void aFinishedWebTaskPaysOnceOnReturn() {
        TaskAgent.setRewardsListener((context, name, count) -> rewards.add(name + count));
        // The active listener is set as well, so a payment of the wrong kind would show as an
        // "active" entry.
        TaskAgent.setTaskActiveListener((context, count) -> rewards.add("active" + count));
        TaskAgent.showTaskList(host, 0, TaskEnterType.OFFER);
        WebActivity list = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        call(webView(list.getWindow().getDecorView()), "gotoTaskDetial", "1002");
        assertEquals(TaskBrowser.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Opening the web task marks it RUNNING and saves it as the executing task.
        TaskBean running = TaskDataImpl.getInstance().queryExecuteTask();
        assertEquals(TaskState.RUNNING, running.getTaskState());
        // The start time is moved 11 s back and saved, and the test expects the run to count as
        // finished on return: two resumes give exactly one Gold50, and the task closes.
        running.setStartTaskTime(System.currentTimeMillis() - 11000);
        TaskDataImpl.getInstance().saveExecuteTask(running);
        TaskAgent.selfOnResume(host);
        TaskAgent.selfOnResume(host);
        assertEquals(Arrays.asList("Gold50"), rewards);
        assertEquals(TaskState.CLOSE, TaskDataImpl.getInstance().queryTaskList("1002").getTaskState());
    }

    @Test
    public void anAppTaskOpensTheStoreAndPaysOnceItsAppIsInstalled() {
        TaskAgent.setTaskActiveListener((context, count) -> rewards.add("active" + count));
        // The store package is installed so that the store intent can be aimed at it.
        install("com.android.vending");
        TaskAgent.executeTask(host, TaskEnterType.OFFER, "1001");
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().startsWith("market://details?id=" + APP_PKG + "&referrer="));
        // Returning before the app is installed pays nothing.
        TaskAgent.selfOnResume(host);
        assertTrue(rewards.isEmpty());

        TaskAgent.executeTask(host, TaskEnterType.OFFER, "1001");
        install(APP_PKG);
        // The PACKAGE_ADDED broadcast is delivered by idling the main looper before the resume
        // that pays.
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP_PKG)));
        shadowOf(Looper.getMainLooper()).idle();
        TaskAgent.selfOnResume(host);
        // The payment comes through the active listener as active100, not through the rewards
        // listener.
        assertEquals(Arrays.asList("active100"), rewards);
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager so that lookups for pkg find it
     * installed.
     */
    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    @Test
    public void statisticsAndGameSettingsReachReportsPagesAndListeners() throws Exception {
        // Cleared so that only these two events are matched.
        ShadowLog.clear();
        TaskAgent.statisticalEvent(TaskEventType.SHOW, "1001");
        TaskAgent.statisticalWindowEvent(TaskWindowEventType.PRE_CLICK_OFFER);
        // Events are logged under the tag SDK with a numeric type and the task id, or the window
        // event's name.
        String log = ShadowLog.getLogsForTag("SDK").toString();
        assertTrue(log.contains("task event 1 task=1001"));
        assertTrue(log.contains("task event 203 task=enter_show"));

        TaskAgent.setCoinUnit("Coins");
        // A currency of 2 doubles 1001's 100 to 200 in the packaged task.
        TaskAgent.setCoinCurrency(2f);
        JSONObject app = new JSONObject(TaskDataImpl.getInstance().packageTask(false, TaskDataImpl.getInstance().queryTaskList("1001")));
        assertEquals(200, app.getInt("rewards"));
        assertEquals("Coins", app.getString("currency"));
        assertTrue(app.getBoolean("showCoins"));
        TaskAgent.setOfferNotShowCoins();
        TaskAgent.setRewardsCount(7);
        TaskAgent.setRewardsIcon("/task/img/app.png");
        app = new JSONObject(TaskDataImpl.getInstance().packageTask(false, TaskDataImpl.getInstance().queryTaskList("1001")));
        assertFalse(app.getBoolean("showCoins"));
        assertEquals(7, app.getInt("rewards"));
        assertEquals("https://127.0.0.1:8443/task/img/app.png", app.getString("rewardsIcon"));
        // A multiplier of 3 turns 100 into 300; the reward dialog below still says Gold, the
        // branch's own reward name.
        TaskAgent.setRewards("Gems for tasks", null, "Gems", 0, 3f);
        assertEquals(300, new JSONObject(TaskDataImpl.getInstance().packageTask(false, TaskDataImpl.getInstance().queryTaskList("1001"))).getInt("rewards"));
        TaskAgent.setTaskListHead("Garage tasks", "Earn gems", "No tasks today");
        assertEquals("Garage tasks", new JSONObject(OfferModule.getHeadAttribute(null, "")).getString("headTitle"));

        TaskAgent.isOpenRemindDialog(true);
        TaskAgent.setRewardsListener((context, name, count) -> rewards.add(name + count));
        TaskAgent.executeTask(host, TaskEnterType.OFFER, "1001");
        TaskAgent.setTaskFinished(APP_PKG, true);
        // Opening the list page with TASK_LIST_KEY after the task is finished brings up the reward
        // dialog once the main looper runs.
        Robolectric.buildActivity(WebActivity.class, new Intent().putExtra(TaskConstant.TASK_LIST_KEY, true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.simgamestraffic_tv_rewards_msg);
        assertEquals("You earned 300 Gold", msg.getText().toString());
        TaskAgent.selfOnResume(host);
        assertEquals(Arrays.asList("Gold300"), rewards);

        // With a share task marked as running, onRestart sets the share restart flag; onDestroy
        // then drops the rewards listener.
        ITaskManger.getInstance().setExecuteShareTask(true);
        TaskAgent.onRestart();
        assertTrue(ITaskManger.getInstance().isExecuteShareRestart());
        TaskAgent.onDestroy(host);
        assertNull(ITaskManger.getInstance().getRewardsListener());
    }

    @Test
    public void branchesActivateAfterTheirStartTimeAndATaskRelivesOnlyUpToItsLimit() {
        // Finishing 1001 through setTaskFinished and a resume closes it.
        TaskAgent.executeTask(host, TaskEnterType.OFFER, "1001");
        TaskAgent.setTaskFinished(APP_PKG, true);
        TaskAgent.selfOnResume(host);
        TaskBean app = TaskDataImpl.getInstance().queryTaskList("1001");
        assertEquals(TaskState.CLOSE, app.getTaskState());
        assertFalse(TaskAgent.hasData("1001"));
        // Moving its close time 61 s back makes it available again, and loading it moves it to
        // branch two with state ACTIVITY.
        app.setCloseTaskTime(System.currentTimeMillis() - 61000);
        TaskDataImpl.getInstance().updateTodayTask(app);
        assertTrue(TaskAgent.hasData("1001"));
        TaskBean next = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, "allTask", TaskShowLocationType.ALL);
        assertEquals(TaskBranchIndex.INDEX_TWO, next.getTaskContent().getCurrentTaskBranchIndex());
        assertEquals(TaskState.ACTIVITY, TaskDataImpl.getInstance().queryTaskList("1001").getTaskState());

        next.setTaskState(TaskState.CLOSE);
        // A close 3000 s ago is too recent to revive the task; a close 3601 s ago, just over an
        // hour, revives it on branch one.
        next.setCloseTaskTime(System.currentTimeMillis() - 3000000);
        assertFalse(TaskActiveImpl.getInstance().activeTask(next, TaskState.CLOSE));
        next.setCloseTaskTime(System.currentTimeMillis() - 3601000);
        assertTrue(TaskActiveImpl.getInstance().activeTask(next, TaskState.CLOSE));
        assertEquals(TaskBranchIndex.INDEX_ONE, next.getTaskContent().getCurrentTaskBranchIndex());
        // Closed again on branch two with the same old close time, it no longer revives, which the
        // test reads as its relive limit being reached.
        next.getTaskContent().setCurrentTaskBranchIndex(TaskBranchIndex.INDEX_TWO);
        next.setTaskState(TaskState.CLOSE);
        assertFalse(TaskActiveImpl.getInstance().activeTask(next, TaskState.CLOSE));
    }

    @Test
    public void locationsTypesAndTheStartDelayDecideWhatShows() {
        // The task type's ordinal filters by type: an app task exists for the banner and a web
        // task does not.
        assertTrue(TaskAgent.hasData(TaskType.APP.ordinal(), false, TaskShowLocationType.SDK_BANNER));
        assertFalse(TaskAgent.hasData(TaskType.WEB.ordinal(), false, TaskShowLocationType.SDK_BANNER));
        assertEquals("1002", ((TaskBean) TaskPresenterImpl.getInstance().loadTask(false, "allTask", TaskShowLocationType.SDK_NATIVE)).getId());
        TaskBean web = TaskDataImpl.getInstance().queryTaskList("1002");
        // The bean is changed in memory only, then matched against locations directly.
        web.setLocationTypeList(new ArrayList<>(Arrays.asList("list")));
        assertTrue(TaskHasManager.getInstance().matchLocationType(web, TaskShowLocationType.LIST, true));
        assertFalse(TaskHasManager.getInstance().matchLocationType(web, TaskShowLocationType.SDK_NATIVE, false));
        // "none" in the list excludes the task even though "list" is also present.
        web.setLocationTypeList(new ArrayList<>(Arrays.asList("none", "list")));
        assertFalse(TaskHasManager.getInstance().matchLocationType(web, TaskShowLocationType.LIST, true));

        String config = AppStart.cache.getString("last_app_cfg");
        // A 60 s start delay is written into the cached config, and setOutDelay(false) makes the
        // delay count again, so there is nothing 30 s after start and there is data 61 s after.
        AppStart.cache.putString("last_app_cfg", config.replace("\"taskDelayTime\":0", "\"taskDelayTime\":60"));
        TaskHasManager.getInstance().setOutDelay(false);
        TaskHasManager.getInstance().setStartAppTime(System.currentTimeMillis() - 30000);
        assertFalse(TaskAgent.hasData(0, false, TaskShowLocationType.LIST));
        TaskHasManager.getInstance().setStartAppTime(System.currentTimeMillis() - 61000);
        assertTrue(TaskAgent.hasData(0, false, TaskShowLocationType.LIST));
    }

    @Test
    public void aTaskCompletedTwiceIsPaidOnce() {
        TaskAgent.setRewardsListener((context, name, count) -> rewards.add(name + count));
        TaskBean web = TaskDataImpl.getInstance().queryTaskList("1002");
        // Completing the same task twice and resuming twice still pays a single Gold50.
        TaskManager.getInstance().completeTask(web);
        TaskManager.getInstance().completeTask(web);
        TaskAgent.selfOnResume(host);
        TaskAgent.selfOnResume(host);
        assertEquals(Arrays.asList("Gold50"), rewards);
    }
}
