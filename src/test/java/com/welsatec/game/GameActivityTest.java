/*
 * Runs GameActivity under Robolectric and checks the bridge the game engine calls through
 * JniProxy: queries about the device and app, requests that open dialogs or other apps, and the
 * exit and purchase flows. Replies to the engine are read from the static list g.sent. Other
 * effects are read from Robolectric's log, started-activity queue, toasts and dialogs. Each test
 * starts from a freshly set-up activity and one looper idle. Tests that end activities first trim
 * BaseApplication.ACTIVITY_LINKED_LIST to this activity and restore it afterward, and they catch
 * System.exit with a SecurityManager.
 */
package com.welsatec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fennenor.traffic.fever.racing.BaseApplication;
import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.SDKAgent;
import com.fennenor.traffic.fever.racing.adboost.AdActivity;
import com.fennenor.traffic.fever.racing.plugin.AppStart;
import com.fennenor.traffic.fever.racing.purchase.GoogleBillingUtil;
import com.welsatec.util.JniProxy;
import com.welsatec.util.g;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("removal") // SecurityManager: the only way to see System.exit without ending the JVM
public class GameActivityTest {
    /**
     * Drives the lifecycle of the activity under test; configurationChange and destroy go through
     * it.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void start() {
        // g.sent is static and keeps growing across tests, so it is emptied before each activity
        // starts.
        g.sent.clear();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Runs the tasks that setup posted to the main looper, so the tests see a fully started
        // game.
        idle();
    }

    @Test
    public void startsTheGameWithBillingSetupFailingAndTheEnginePlaceholder() {
        assertTrue(AppStart.mApp instanceof BaseApplication);
        assertTrue(BaseApplication.ACTIVITY_LINKED_LIST.contains(activity));
        // Robolectric has no store app, so billing setup reports failure during start.
        assertTrue(logged("ZendoGame", "onSetupFail responseCode= 3")); // BILLING_UNAVAILABLE: no Play Store
        TextView engine = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Traffic Fever", engine.getText().toString());
        assertEquals("127.0.0.1:8443", JniProxy.GetMetaString("CURRENT_DOMAIN")); // Init read the meta-data
        assertTrue(JniProxy.GetScreenDensity() > 0);
    }

    @Test
    public void answersTheEnginesQueries() throws Exception {
        String pkg = "com.fennenor.traffic.fever.racing";
        assertEquals(pkg, JniProxy.GetPackageName());
        assertEquals(activity.getPackageResourcePath(), JniProxy.GetResourcePath());
        assertTrue(JniProxy.GetStoragePath().endsWith("/Android/data/" + pkg + "/files/"));
        assertEquals("en_US", JniProxy.GetLanguage());
        assertEquals(160, JniProxy.GetScreenDpi());
        assertEquals("", JniProxy.GetDeviceImsi());
        // The value is read on each call, so setting the SIM operator after start changes the next
        // answer.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
        assertEquals("310260", JniProxy.GetDeviceImsi());
        assertEquals("1.0", JniProxy.GetVersionName());
        assertTrue(JniProxy.IsNetworkAvailable());
        assertFalse(JniProxy.IsAirplaneModeOn());
        // Airplane mode is also read live from system settings.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        assertTrue(JniProxy.IsAirplaneModeOn());
        assertTrue(JniProxy.IsAppInstalled(pkg));
        assertFalse(JniProxy.IsAppInstalled("com.example.absent"));
        JniProxy.AddClipboard("code-42");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        JniProxy.OpenURL("https://127.0.0.1/news");
        assertEquals("https://127.0.0.1/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // The date comes back as 8 digits that start with "20".
        assertTrue(JniProxy.GetDate().matches("20\\d{6}"));
        // A meta-data key that is absent yields 0 rather than an error.
        assertEquals(0, JniProxy.GetMetaInt("ABSENT"));
    }

    @Test
    public void rateAndAppPageOpenTheStoreOrFallBackToTheWeb() {
        // With neither a store nor a browser registered, the request starts nothing.
        JniProxy.OnRequest(1); // no store, no browser: nothing opens
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once only an https viewer exists, rating falls back to the store's web page.
        install("org.browser", Intent.ACTION_VIEW, "https");
        JniProxy.RateGame();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), web.getDataString());
        ComponentName store = install("com.android.vending", Intent.ACTION_VIEW, "market");
        install("com.android.vending", Intent.ACTION_MAIN, null);
        JniProxy.OnRequest(1);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        JniProxy.ShowAppPage("com.example.other");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.other", page.getDataString());
        assertEquals(store, page.getComponent());
    }

    @Test
    public void requestsOpenInputDialogsAndSendTheTextToTheEngine() {
        JniProxy.OnRequest(4);
        assertEquals(activity.getString(R.string.game_rename), shadowOf(dialog()).getTitle());
        ok("Bob");
        assertEquals(Collections.singletonList("OnInputText Bob 3"), g.sent);

        JniProxy.OnRequest(6);
        assertEquals(activity.getString(R.string.game_feedback), shadowOf(dialog()).getTitle());
        // A request that arrives while the dialog is open must not disturb it: the OK below still
        // sends the feedback text.
        JniProxy.OnRequest(1021); // the game asks for something else while the player types
        ok("Slow menus");
        // Feedback leaves as a chooser that wraps an ACTION_SEND mail with the typed text as its
        // subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Slow menus", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("OnInputText Slow menus 10", g.sent.get(1));

        g.sent.clear();
        JniProxy.OnRequest(50);
        assertEquals(activity.getString(R.string.game_input), shadowOf(dialog()).getTitle());
        ok(""); // an empty field sends nothing
        JniProxy.OnRequest(52);
        ((EditText) dialog().findViewById(R.id.editText_prompt)).setText("club");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // cancel sends nothing
        idle();
        assertTrue(g.sent.isEmpty());

        // This request sends three console lines to the engine at once.
        JniProxy.OnRequest(10);
        assertEquals(List.of("OnConsole GameTest=off", "OnConsole GameCheat=off", "OnConsole VersionCode="), g.sent);
    }

    @Test
    public void exitRequestOpensTheExitDialogOnceASecondAndNoReturnsToTheGame() throws Exception {
        JniProxy.OnRequest(0);
        // Two exit requests in a row log only one exit dialog.
        JniProxy.OnRequest(0);
        idle();
        assertEquals(1, count("SE_EXIT--1"));
        ActivityController<AdActivity> exit = exitDialog();
        // Answering No and closing the dialog's activity leaves the game running.
        exit.get().findViewById(com.fennenor.traffic.fever.racing.R.id.adboost_no).performClick();
        exit.pause().stop().destroy();
        idle();
        assertFalse(activity.isFinishing());
        // Waits up to 40 × 50 ms = 2 s of real time for the SE_EXIT--0 log, because looper idling
        // alone does not bring it. A later exit request is then accepted again.
        for (int t = 0; t < 40 && count("SE_EXIT--0") == 0; t++) Thread.sleep(50);
        JniProxy.OnRequest(0);
        idle();
        assertEquals(2, count("SE_EXIT--1"));
        // The exit button finishes the game.
        exitDialog().get().findViewById(com.fennenor.traffic.fever.racing.R.id.adboost_exit).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aConfigurationChangeKeepsTheSameGame() {
        Configuration changed = new Configuration(activity.getResources().getConfiguration());
        changed.setLocale(Locale.FRANCE);
        changed.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        changed.screenWidthDp += 100;
        changed.keyboardHidden = Configuration.KEYBOARDHIDDEN_YES;
        // Other activities from earlier tests are set aside so that only this game counts, and
        // they are put back in finally.
        List<Activity> others = new ArrayList<Activity>(BaseApplication.ACTIVITY_LINKED_LIST);
        BaseApplication.ACTIVITY_LINKED_LIST.retainAll(Collections.singleton(activity));
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            // Locale, night mode, screen size and keyboard changes keep the same activity
            // instance.
            controller.configurationChange(changed);
            assertSame(activity, controller.get());
            assertFalse(activity.isFinishing());
            changed.fontScale = 1.3f; // not declared: the game is made anew, and the process goes on
            controller.configurationChange(changed);
        } finally {
            System.setSecurityManager(null);
            BaseApplication.ACTIVITY_LINKED_LIST.addAll(others);
        }
        // A null status means no System.exit was attempted while the activity was made anew.
        assertNull(trap.status);
        // The new instance has registered itself in the activity list.
        assertTrue(BaseApplication.ACTIVITY_LINKED_LIST.contains(controller.get()));
    }

    private ActivityController<AdActivity> exitDialog() {
        // Takes the next activity the application started, asserts that it is AdActivity, and
        // builds it with that same intent so it gets the extras the game sent.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, shown).setup();
    }

    @Test
    public void exitFinishesEveryActivityAndEndsTheProcessAfterTheAds() {
        List<Activity> others = new ArrayList<Activity>(BaseApplication.ACTIVITY_LINKED_LIST);
        BaseApplication.ACTIVITY_LINKED_LIST.retainAll(Collections.singleton(activity));
        // A second game activity makes two entries in the trimmed list.
        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            SDKAgent.exit(activity);
            assertTrue(activity.isFinishing() && second.get().isFinishing());
            second.pause().stop().destroy();
            // The process ends only when the last listed activity is destroyed.
            assertNull(trap.status); // one activity left: the process goes on
            try {
                // Destroying the last activity calls System.exit(0), which ExitTrap turns into
                // this SecurityException.
                controller.pause().stop().destroy();
            } catch (SecurityException expected) {
            }
            assertEquals(Integer.valueOf(0), trap.status);
            // Logged after the ads finished their lifecycle during exit.
            assertTrue(logged("SDK", "ad lifecycle 2"));
        } finally {
            System.setSecurityManager(null);
            BaseApplication.ACTIVITY_LINKED_LIST.addAll(others);
        }
    }

    @Test
    public void purchasesAnswerUnpaidUnlessTheStoreReportsThemDone() throws Exception {
        // Codes 0 and -1 start nothing: no reply to the engine and no toast.
        JniProxy.StartIap(0);
        JniProxy.StartIap(-1);
        idle();
        assertTrue(g.sent.isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());

        // Any other code fails in the test because billing is unavailable, so the engine gets one
        // reply and a fail toast is shown.
        JniProxy.StartIap(3);
        idle();
        assertEquals(Collections.singletonList("f 3 8"), g.sent);
        assertEquals(" Purchase Fail! ", ShadowToast.getTextOfLatestToast());

        // only the store's own answer completes a purchase: here the test gives it
        JniProxy.StartIap(11);
        Purchase done = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + Racing.SKU_TICKET1
                + "\",\"purchaseToken\":\"tok\",\"purchaseState\":0}", "sig");
        GoogleBillingUtil.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(done));
        idle();
        assertEquals(List.of("f 3 8", "f 11 8", "f 11 7"), g.sent);
        assertTrue(logged("ZendoGame", "onVerifyError 订单号：GPA.1; responseCode: 15")); // no server says yes
    }

    /**
     * Lets the test watch System.exit without ending the JVM. checkPermission allows every other
     * check, including the later reset of the manager to null.
     */
    private static class ExitTrap extends SecurityManager {
        /**
         * The status of the last exit call; null until one happens.
         */
        Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing stops the exit; callers in the test catch this exception.
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * Registers an activity of pkg with one intent filter. A null scheme makes a launcher entry;
     * otherwise a viewer with CATEGORY_DEFAULT, which implicit intents need to resolve. Returns
     * the component so tests can compare targets.
     */
    private ComponentName install(String pkg, String action, String scheme) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(action);
        f.addCategory(scheme == null ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        if (scheme != null) f.addDataScheme(scheme);
        pm.addIntentFilterForActivity(c, f);
        return c;
    }

    private static AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog has already closed.
        assertTrue(d.isShowing());
        return d;
    }

    private static void ok(String text) {
        ((EditText) dialog().findViewById(R.id.editText_prompt)).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after the click so the text reaches g.sent or a started intent before the asserts.
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks that are already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String msg) {
        // Matches the whole message exactly, not a substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(msg)) return true;
        return false;
    }

    private static int count(String msg) {
        int n = 0;
        // Counts only the game's log tag, so exit logs under other tags are not counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZendoGame")) if (item.msg.equals(msg)) n++;
        return n;
    }
}
