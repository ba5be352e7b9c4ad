/*
 * Runs SelfAgent's public jobs end to end under Robolectric, against config fetched from
 * StudioServer and kept in AppStart.cache. Before each test, start() undoes the static state that
 * earlier tests change, and most tests then call launch(), which follows the game's start-up order
 * and waits for the config. Effects are read from the application's queue of started intents, from
 * AdActivity instances built from those intents, from listener events, and from log lines under
 * the SDK tag. config() swaps in a hand-written config without the network by rewriting the cache
 * and running initData again.
 */
package com.fennenor.traffic.fever.racing.adboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapter;
import com.fennenor.traffic.fever.racing.adboost.adapter.AdAdapterListener;
import com.fennenor.traffic.fever.racing.adboost.adapter.BannerAdapter;
import com.fennenor.traffic.fever.racing.adboost.adapter.InterstitialAdapter;
import com.fennenor.traffic.fever.racing.adboost.listener.ExitListener;
import com.fennenor.traffic.fever.racing.adboost.model.AdConfig;
import com.fennenor.traffic.fever.racing.adboost.model.DataAdapter;
import com.fennenor.traffic.fever.racing.adboost.model.NativeAdData;
import com.fennenor.traffic.fever.racing.adboost.model.Push;
import com.fennenor.traffic.fever.racing.adboost.receiver.PackageReceiver;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.plugin.TaskActiveListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StudioServer;

/**
 * SelfAgent's jobs against the config of the stand-in server (stubs/server/data).
 */
@RunWith(RobolectricTestRunner.class)
public class SelfAgentTest {
    private Application app;
    private Activity activity;
    /**
     * Listener events in arrival order; tests compare whole lists, so the order of calls matters.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        // One server for the whole class; every launch() fetches its config from it.
        StudioServer.start();
    }

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // isInit is private and static, so reflection resets it, and each test starts from an
        // uninitialized SelfAgent.
        Field isInit = SelfAgent.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        // Tests below change these statics, for example the currency and unit in the task test, so
        // they are reset to known values before each test.
        SelfConstant.pushEnable = true;
        SelfConstant.exchange = 1;
        SelfConstant.currencyUnit = "coins";
        SelfConstant.showCoins = true;
        ExitAd.getInstance().hasShowExit = false;
        SelfAgent.activeListener = null;
    }

    /** The game's start: onCreate, the config from the server, initData, onResume. */
    private void launch(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // onCreate runs before the config request, and initData only after the latch opens, so
        // initData reads the fresh config from the cache.
        SelfAgent.onCreate(activity);
        CountDownLatch latch = new CountDownLatch(1);
        BaseAgent.updateInfo(latch::countDown);
        // await returns false after 20 s without the callback, which fails the test here.
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        SelfAgent.initData(activity);
        SelfAgent.onResume(activity);
    }

    private void launch() throws Exception {
        launch(new Intent(app, Activity.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next intent the application was asked to start, or null when none is queued; each
     * call consumes one.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private AdActivity openAd() {
        Intent intent = nextStarted();
        // Fails unless the next started activity is AdActivity, then builds it with that exact
        // intent so that it sees the extras.
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    private AdAdapterListener recorder() {
        // Records each event as a word, or as the error's message for onAdError.
        return new AdAdapterListener() {
            public void onAdLoaded(AdAdapter a) { events.add("loaded"); }
            public void onAdLoaded(AdAdapter a, View v) { events.add("view"); }
            public void onAdError(AdAdapter a, AdError e) { events.add(e.getErrorMessage()); }
            public void onAdShow(AdAdapter a) { events.add("show"); }
            public void onAdClicked(AdAdapter a) { events.add("click"); }
            public void onAdClose(AdAdapter a) { events.add("close"); }
        };
    }

    private void offline() {
        // With no active network info, connectivity checks see no network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static void config(String cfg) {
        // ConditionUtils reads the same cache key, so its switches follow the swapped config too;
        // initData then runs with the application context.
        AppStart.cache.putString("last_app_cfg", cfg);
        SelfAgent.initData(AppStart.mApp);
    }

    /**
     * Counts lines under the SDK tag that contain the text, so a test can assert that an event was
     * logged exactly once.
     */
    private int logged(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDK")) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    @Test
    public void startUpReadsTheCacheRegistersAndReportsAPushClickOnce() throws Exception {
        // A stored 2 must read back as push disabled; setPushEnable(true) below stores 1 under the
        // same key.
        AppStart.cache.putInt(SelfConstant.APP_PUSH_ENABLE, 2);
        // These two extras mark a start from a push; the push test later checks that a
        // notification's intent carries them.
        Intent intent = new Intent(app, Activity.class).putExtra("push_intent_click", true).putExtra("push_time", System.nanoTime());
        launch(intent);
        assertFalse(SelfConstant.pushEnable);
        assertTrue(SelfConstant.hasPushInterstitial);
        assertTrue(SelfConstant.hasDataAgent);
        assertTrue(AppStart.cache.getLong(SelfConstant.APP_LAST_APP_START_TIME) > 0);
        assertFalse(AppStart.cache.getBoolean("install_referrer"));
        boolean registered = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered |= w.broadcastReceiver instanceof PackageReceiver;
        }
        assertTrue(registered);
        // A second onResume must not report the push click again, so the count stays at 1.
        SelfAgent.onResume(activity);
        assertEquals(1, logged("push null: click"));
        SelfAgent.setPushEnable(true);
        assertEquals(1, AppStart.cache.getInt(SelfConstant.APP_PUSH_ENABLE));

        SelfAgent.showIcon(activity, 0, 0, 50, 50, null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The count is taken after showIcon added the icon, so onDestroy must remove exactly that
        // one view.
        int views = content.getChildCount();
        SelfAgent.onDestroy(activity);
        assertEquals(views - 1, content.getChildCount());
    }

    @Test
    public void exitDialogShowsAnAdAndAnswersExitThenNoAndAgain() throws Exception {
        launch();
        final List<String> answers = new ArrayList<>();
        ExitListener listener = new ExitListener() {
            public void onExit() { answers.add("exit"); }
            public void onNo() { answers.add("no"); }
        };
        // The first showExit opens AdActivity with the ad block visible and a title from one of
        // the configured campaigns.
        SelfAgent.showExit(activity, listener);
        AdActivity dialog = openAd();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.adboost_ad).getVisibility());
        String title = ((TextView) dialog.findViewById(R.id.adboost_title)).getText().toString();
        assertTrue(title, title.equals("Bike Rush") || title.equals("Kart Party"));
        // A second request while the dialog is open starts nothing.
        SelfAgent.showExit(activity, listener);
        assertNull("one dialog at a time", nextStarted());
        // No records "no", and the dialog finishes once queued work runs.
        dialog.findViewById(R.id.adboost_no).performClick();
        idle();
        assertTrue(dialog.isFinishing());

        SelfAgent.showExit(activity, listener);
        openAd().findViewById(R.id.adboost_exit).performClick();
        idle();
        // Answers arrive in click order: no from the first dialog, exit from the second.
        assertEquals(List.of("no", "exit"), answers);

        // a config without exit ads: the plain question; leaving it without an answer counts as No
        config("{\"cfg\":{\"campaigns\":[]}}");
        SelfAgent.showExit(activity, listener);
        AdActivity plain = openAd();
        assertEquals(View.GONE, plain.findViewById(R.id.adboost_ad).getVisibility());
        plain.onBackPressed();
        idle();
        assertEquals(List.of("no", "exit", "no"), answers);
        // The flag is false again after the back press, so the next showExit may open a dialog.
        assertFalse(ExitAd.getInstance().hasShowExit);
    }

    @Test
    public void interstitialOpensClicksAndClosesAndFailsOffline() throws Exception {
        launch();
        InterstitialAdapter adapter = new InterstitialAdapter();
        adapter.setAdAdapterListener(recorder());
        // Loading and showing record "loaded" and "show"; the action button adds "click" and
        // starts a VIEW intent on a market link for a promoted package.
        adapter.loadInterstitialAd(activity);
        adapter.show("level_end");
        AdActivity ad = openAd();
        ad.findViewById(R.id.adboost_action).performClick();
        Intent target = nextStarted();
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertTrue(target.getDataString().startsWith("market://details?id=com.studio."));
        // Close adds "close"; idle lets that event arrive before the list is compared.
        ad.findViewById(R.id.adboost_close).performClick();
        idle();
        assertEquals(List.of("loaded", "show", "click", "close"), events);

        offline();
        InterstitialAdapter other = new InterstitialAdapter();
        other.setAdAdapterListener(recorder());
        // Offline, the load fails with "network error" as the fifth event, index 4, after the
        // first adapter's four.
        other.loadInterstitialAd(activity);
        assertEquals("network error", events.get(4));
    }

    @Test
    public void bannerAndMediumRectangleShowTheAdAndClickThrough() throws Exception {
        launch();
        final List<View> views = new ArrayList<>();
        AdAdapterListener listener = new AdAdapterListener() {
            public void onAdLoaded(AdAdapter a, View v) { views.add(v); }
            public void onAdError(AdAdapter a, AdError e) { events.add(e.getErrorMessage()); }
            public void onAdClicked(AdAdapter a) { events.add("click"); }
        };
        BannerAdapter banner = new BannerAdapter();
        banner.setAdSize(AdSize.BANNER);
        banner.setAdAdapterListener(listener);
        // Both sizes share one listener, so views holds the banner first and the medium rectangle
        // second.
        banner.loadBannerAd(activity);
        BannerAdapter rectangle = new BannerAdapter();
        rectangle.setAdSize(AdSize.MEDIUM_RECTANGLE);
        rectangle.setAdAdapterListener(listener);
        rectangle.loadBannerAd(activity);
        // Runs queued main-thread work before counting; both loads must have delivered a view by
        // then.
        idle();
        assertEquals(2, views.size());
        // The banner layout has an icon and a description; the medium rectangle has a media view
        // and an action button.
        assertNotNull(views.get(0).findViewById(R.id.simgamestraffic_adIcon));
        String desc = ((TextView) views.get(0).findViewById(R.id.simgamestraffic_adDesc)).getText().toString();
        assertTrue(desc.equals("Slide through every corner") || desc.equals("Haul the heaviest loads"));
        assertNotNull(views.get(1).findViewById(R.id.simgamestraffic_adMedia));
        rectangle.showAd();
        // the show event names the large image shown, not the icon
        assertEquals(1, logged("banner null: show com.studio.bike /img/large_a.png") + logged("banner null: show com.studio.kart /img/large_b.png"));
        views.get(1).findViewById(R.id.simgamestraffic_adAction).performClick();
        assertTrue(nextStarted().getDataString().startsWith("market://details?id=com.studio."));
        assertEquals(List.of("click"), events);

        // A config whose only campaign is native leaves nothing for either size, so each reload
        // reports "no fill".
        config("{\"cfg\":{\"campaigns\":[{\"id\":\"n\",\"type\":\"native\",\"pkgname\":\"a.b\"}]}}");
        banner.loadBannerAd(activity);
        rectangle.loadBannerAd(activity);
        assertEquals(List.of("click", "no fill", "no fill"), events);
    }

    @Test
    public void iconShowsAtItsPlaceClicksThroughAndHides() throws Exception {
        launch();
        assertTrue(SelfAgent.hasIcon());
        final List<String> clicks = new ArrayList<>();
        // x 10, y 20 and width 64 come back as the left margin, top margin and width of the icon's
        // layout params.
        SelfAgent.showIcon(activity, 10, 20, 64, 48, () -> clicks.add("icon"));
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The icon is the newest child of the content frame.
        IconAdView icon = (IconAdView) content.getChildAt(content.getChildCount() - 1);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(64, params.width);
        // Clicking the icon's first child opens a store page and runs the click callback once.
        icon.getChildAt(0).performClick();
        assertTrue(nextStarted().getDataString().startsWith("market://details?id=com.studio."));
        assertEquals(List.of("icon"), clicks);
        SelfAgent.hideIcon(activity);
        // hideIcon keeps the view in the frame but sets it to gone.
        assertEquals(View.GONE, icon.getVisibility());

        // With icon_template false, iconClick goes straight to a market link.
        SelfAgent.iconClick();
        assertTrue(nextStarted().getDataString().startsWith("market://"));
        // the icon template: the click shows the ad first
        config(AppStart.cache.getString("last_app_cfg").replace("\"icon_template\":false", "\"icon_template\":true"));
        SelfAgent.iconClick();
        AdActivity ad = openAd();
        assertNotNull(((TextView) ad.findViewById(R.id.adboost_title)).getText());
    }

    @Test
    public void morePageOpensOnceTheTemplateIsUnzipped() throws Exception {
        // With no unzipped template path, hasMore is false before launch; after launch it is
        // polled for up to 10 s.
        SelfConstant.upZipTemplatePath = null;
        assertFalse(SelfAgent.hasMore());
        launch();
        for (int i = 0; i < 200 && !SelfAgent.hasMore(); i++) Thread.sleep(50);
        assertTrue(SelfAgent.hasMore());
        SelfAgent.showMore();
        AdActivity more = openAd();
        // The page is the content frame's first child and must have loaded index.html from the
        // unzipped folder.
        WebView page = (WebView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file://" + SelfConstant.upZipTemplatePath + "/index.html", shadowOf(page).getLastLoadedUrl());
        // The page's JavaScript interface is registered as "adboost"; getData returns the
        // campaigns as text, and click(1) opens the second campaign's store page.
        AdActivity.MoreBridge bridge = (AdActivity.MoreBridge) shadowOf(page).getJavascriptInterface("adboost");
        assertTrue(bridge.getData().contains("Kart Party"));
        bridge.click(1);
        assertEquals("market://details?id=com.studio.kart", nextStarted().getDataString());
        bridge.close();
        idle();
        assertTrue(more.isFinishing());
    }

    @Test
    public void offerListAndPushes() throws Exception {
        launch();
        assertTrue(SelfAgent.hasOffer());
        // hasOffer() is true overall while hasOffer(3) is false; showOffer(0) lists two rows.
        assertFalse(SelfAgent.hasOffer(3));
        SelfAgent.showOffer(0);
        AdActivity offers = openAd();
        ListView list = (ListView) ((ViewGroup) offers.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The coins text uses exchange 1 and the unit "coins" set in start().
        assertEquals("+100 coins", ((TextView) row.findViewById(R.id.adboost_coins)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("market://details?id=com.studio.drift", nextStarted().getDataString());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        PushAd.getInstance().showPush(app);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // One notification, whose content intent carries the same two push extras the first test
        // launches with.
        assertEquals(1, shown.size());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("push_intent_click", false));
        assertTrue(open.getLongExtra("push_time", 0) != 0);
        // the game's push is due once per interval: the next round shows the option push
        PushAd.getInstance().showPush(app);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        SelfAgent.showPush(app);
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());

        // a stale config is fetched again
        AppStart.cache.putLong("update_data_time", 1);
        // With update_data_time set to 1 the cached config counts as stale, so this showPush also
        // requests a new one; the loop waits up to 10 s for the stored time to change.
        PushAd.getInstance().showPush(app);
        for (int i = 0; i < 200 && AppStart.cache.getLong("update_data_time") == 1; i++) Thread.sleep(50);
        assertTrue(AppStart.cache.getLong("update_data_time") > 1);
    }

    @Test
    public void aConfigWithoutPushesLeavesNone() throws Exception {
        launch();
        assertTrue(Push.getInstance().hasPush());
        JSONObject all = new JSONObject(AppStart.cache.getString("last_app_cfg"));
        // Only the push section is removed; the rest of the fetched config goes back through
        // config().
        all.getJSONObject("cfg").remove("push");
        config(all.toString());
        assertFalse(Push.getInstance().hasPush());
    }

    @Test
    public void nativeDataFollowsTheGateAndTheNetwork() throws Exception {
        launch();
        NativeAdData data = SelfAgent.getNativeAdData("menu");
        assertTrue(data.getTitle().equals("Bike Rush") || data.getTitle().equals("Kart Party"));
        // The native data carries its campaign's large image, not the icon.
        assertTrue(data.getImageUrl().startsWith("https://127.0.0.1:8443/img/large_"));
        // The cached config holds "native":["shop"], which the replace below relies on; "shop"
        // gets no data while "menu" does.
        assertNull("blocked by the config", SelfAgent.getNativeAdData("shop"));
        List<NativeAdData> garage = SelfAgent.getSelfNativeAdData("garage", 2);
        assertEquals(2, garage.size());
        // "pit" is not blocked but has no data, so it gives an empty list rather than the null a
        // blocked placement gives below.
        assertTrue(SelfAgent.getSelfNativeAdData("pit", 2).isEmpty());
        data.onClick(activity);
        assertTrue(nextStarted().getDataString().startsWith("market://"));
        assertEquals(1, logged("native null: click com.studio."
                + (data.getTitle().startsWith("Bike") ? "bike /img/large_a.png" : "kart /img/large_b.png")));
        // Swapping the entry unblocks "shop" and blocks "garage" for self-native data; a null
        // placement still gets 2.
        config(AppStart.cache.getString("last_app_cfg").replace("\"native\":[\"shop\"]", "\"selfnative\":[\"garage\"]"));
        assertNull(SelfAgent.getSelfNativeAdData("garage", 2));
        assertEquals(2, SelfAgent.getSelfNativeAdData(null, 2).size());

        // Offline, every lookup comes back empty: null data and no offers.
        offline();
        assertNull(SelfAgent.getNativeAdData("menu"));
        assertNull(SelfAgent.getSelfNativeAdData(null, 1));
        assertFalse(SelfAgent.hasOffer());
    }

    @Test
    public void tasksPayOnceAndSettingsComeFromTheConfig() throws Exception {
        launch();
        final List<Integer> rewards = new ArrayList<>();
        TaskActiveListener listener = (Context context, int coins) -> rewards.add(coins);
        assertTrue(SelfAgent.hasFollowTask());
        assertTrue(SelfAgent.hasTask("app"));
        // The follow task opens its page; its reward, 50, is paid once however often
        // exeActiveTaskReward runs, and the task is then gone.
        SelfAgent.clickTask("follow", 1);
        assertEquals("https://127.0.0.1:8443/page/follow.html", nextStarted().getDataString());
        SelfAgent.exeActiveTaskReward(listener);
        SelfAgent.exeActiveTaskReward(listener);
        assertEquals(List.of(50), rewards);
        assertFalse(SelfAgent.hasFollowTask());

        // an app task is paid when its app is installed after the click
        SelfAgent.setTaskActivedListener(listener);
        // Rate 2 is in force before the app task is clicked; the reward that task later pays is
        // 200.
        SelfAgent.setCoinCurrency(2);
        SelfAgent.clickTask("app", 1);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.studio.drift";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Installing the package and broadcasting ACTION_PACKAGE_ADDED reaches the PackageReceiver
        // registered at start-up; idle delivers the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.studio.drift")));
        idle();
        assertEquals(List.of(50, 200), rewards);
        assertFalse(SelfAgent.hasTask("app"));
        // Asked twice, banner data skips the newly installed app both times and picks the other
        // package.
        for (int i = 0; i < 2; i++) {
            assertEquals("an installed app is not promoted", "com.studio.truck", DataAdapter.getNextSelfAdData("banner").pkgname);
        }

        // Online params and both switches come from the fetched config; getCheckCtrl and
        // getCheckResult are true here but false with the broken config in the last test.
        assertEquals("200", SelfAgent.getOnlineParam("level_gift"));
        assertTrue(SelfAgent.getCheckCtrl());
        assertTrue(SelfAgent.getCheckResult());
        SelfAgent.setCoinUnit("gems");
        assertEquals("gems", SelfConstant.currencyUnit);
        assertEquals(2f, SelfAgent.getCoinCurrency(), 0);
        SelfAgent.setOfferNotShowCoins();
        assertFalse(SelfConstant.showCoins);
    }

    @Test
    public void badOrMissingConfigKeepsWhatWasLoaded() throws Exception {
        config("{\"cfg\":{\"params\":{\"a\":\"1\"},\"campaigns\":[{\"id\":\"c\",\"type\":\"icon\",\"pkgname\":\"a.b\"}]}}");
        assertTrue(SelfAgent.hasIcon());
        // Broken JSON leaves SelfAgent's loaded campaigns and params in place, while
        // ConditionUtils parses the cache on every call, falls back to an empty object, and so
        // turns every switch and block off.
        config("{bad json");
        assertTrue(SelfAgent.hasIcon());
        assertEquals("1", SelfAgent.getOnlineParam("a"));
        assertFalse(SelfAgent.getCheckCtrl());
        assertFalse(SelfAgent.getCheckResult());
        assertNotNull("nothing blocked", SelfAgent.getNativeAdData("shop"));
        // A config with an empty cfg parses and replaces what was loaded, leaving no icon, offers
        // or condition style.
        config("{\"cfg\":{}}");
        assertFalse(SelfAgent.hasIcon());
        assertFalse(SelfAgent.hasOffer());
        assertSame(null, AdConfig.getInstance().getConditionStyleByName("native"));
    }
}
