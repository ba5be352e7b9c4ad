/*
 * Runs the game under Robolectric as a scripted session and prints a transcript. start() makes
 * market, https and launcher intents resolvable and starts StudioServer before GameActivity, so
 * that the SDK can load its config. It then feeds each comma-separated entry of the "calls"
 * property to act() and calls report() after every step. report() keeps counters into the logs,
 * g.sent, the shown dialogs and the toasts, so each step prints only what is new.
 */
package com.welsatec.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.plugin.Constant;
import com.welsatec.util.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.StudioServer;

/**
 * The start: BaseApplication and GameActivity through the real lifecycle on Robolectric, then the
 * engine calls given as -Dcalls=Name[:arg[:arg]],... (see g.play), plus "ok:text" / "cancel"
 * for the dialog in front, "exit" / "no" for the exit dialog. The config server stand-in
 * (stubs/server) runs, so the SDK gets its config. Prints what comes back into the engine and the
 * windows that open (the app's own activities are opened for real), and saves the top window as
 * target/game-start.png. The device has the Play Store and a browser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land") // the manifest keeps the game in landscape
public class GameStart {
    /**
     * Index of the first item not yet printed in each list; report() only moves them forward.
     */
    private int logs, sent, dialogs, toasts;
    private GameActivity activity;
    /**
     * The window whose exit and no buttons act() presses; it starts as the game and moves to any
     * own-package activity that report() opens.
     */
    private Activity front;

    @Test
    public void start() throws Exception {
        ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        pm.addActivityIfNotPresent(store);
        pm.addActivityIfNotPresent(browser);
        // Market links resolve to the store entry, a launcher query also finds the store, and
        // https links resolve to the browser entry; filter below sets the categories.
        pm.addIntentFilterForActivity(store, filter(Intent.ACTION_VIEW, "market"));
        pm.addIntentFilterForActivity(store, filter(Intent.ACTION_MAIN, null));
        pm.addIntentFilterForActivity(browser, filter(Intent.ACTION_VIEW, "https"));

        StudioServer.start();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        front = activity;
        // Waits up to 100 × 100 ms, 10 s in all, and carries on either way; the first report says
        // whether the config arrived.
        for (int t = 0; t < 100 && !Constant.isLoadComplete; t++) Thread.sleep(100);
        report("start: " + activity.getLocalClassName() + (Constant.isLoadComplete ? ", config loaded" : ", no config"));
        String calls = System.getProperty("calls", "");
        // An empty property splits to a single empty entry, and "A:1,,ok:x" yields an empty middle
        // entry; both kinds are skipped.
        for (String call : calls.split(",")) {
            if (call.isEmpty()) continue;
            String result;
            try {
                result = String.valueOf(act(call));
            } catch (Exception e) {
                // A failing step is printed as its result and the run goes on; an exception that
                // wraps another is shown by its cause.
                result = "threw " + (e.getCause() != null ? e.getCause() : e);
            }
            report(call + " -> " + result);
        }
        // The picture shows the alert dialog if one is showing, otherwise the front activity.
        View top = top() != null ? top().getWindow().getDecorView() : front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        File png = new File("target/game-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("top window saved: " + png.getAbsolutePath());
    }

    private Object act(String call) throws Exception {
        AlertDialog dialog = top();
        // "ok:" and "cancel" act only while an alert dialog is showing; with none, the whole text
        // falls through to g.play unchanged.
        if (call.startsWith("ok:") && dialog != null) {
            ((EditText) dialog.findViewById(R.id.editText_prompt)).setText(call.substring(3));
            return dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        if (call.equals("cancel") && dialog != null) return dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        if (call.equals("exit") || call.equals("no")) {
            View button = front.findViewById(call.equals("exit") ? R.id.adboost_exit : R.id.adboost_no);
            // False when the front window has no view with that id.
            return button != null && button.performClick();
        }
        return g.play(call);
    }

    private static AlertDialog top() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is considered, so a newer dialog that is not an alert hides
        // an older alert.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private void report(String step) throws Exception {
        // Runs pending main-thread work first, so that the step's effects are in the logs and
        // queues before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("> " + step);
        List<ShadowLog.LogItem> log = ShadowLog.getLogs();
        for (; logs < log.size(); logs++) {
            ShadowLog.LogItem item = log.get(logs);
            if (item.tag.equals("ZendoGame") || item.tag.equals("GameActivity")) System.out.println("  log " + item.msg);
        }
        for (; sent < g.sent.size(); sent++) System.out.println("  engine <- " + g.sent.get(sent));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog d = shown.get(dialogs);
            System.out.println("  window: dialog " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() : d));
        }
        Intent started;
        // Each getNextStartedActivity call consumes one intent; the loop drains the activity's
        // queue first, then the application's.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null
                || (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            // A wrapper intent that carries another in EXTRA_INTENT is printed together with the
            // inner intent and its extras.
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  window: activity " + started + (started.getData() != null ? " " + started.getDataString() : "") + (inner != null ? " for " + inner + " " + inner.getExtras() : ""));
            // Targets in the app's own package are built and set up for real and become front;
            // targets in other packages are only printed.
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                front = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Once an opened activity finishes, the exit and no buttons are searched in the game
        // again.
        if (front != activity && front.isFinishing()) front = activity;
        if (activity.isFinishing()) System.out.println("  the game is finishing");
        for (; toasts < ShadowToast.shownToastCount(); toasts++) System.out.println("  window: toast " + ShadowToast.getTextOfLatestToast());
    }

    private static IntentFilter filter(String action, String scheme) {
        IntentFilter f = new IntentFilter(action);
        // filter(ACTION_VIEW, "market") gives VIEW, DEFAULT and scheme market; filter(ACTION_MAIN,
        // null) gives MAIN with LAUNCHER and no scheme.
        f.addCategory(scheme == null ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        if (scheme != null) f.addDataScheme(scheme);
        return f;
    }
}
