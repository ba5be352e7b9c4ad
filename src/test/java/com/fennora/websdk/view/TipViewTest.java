/*
 * Checks TipView's rotation of short comments through two text rows under Robolectric: the colored
 * name, the default and custom step times, skipped entries, and a single end callback. Tests build
 * a view in a real activity window, give it a list and an end callback, then step the main looper
 * in 10 ms slices. After every slice, both rows' text is logged into seen, so the test can also
 * check texts that appeared only briefly. The fields hold state for one test method, since JUnit
 * makes a new instance for each test.
 */
package com.fennora.websdk.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennora.sdk.model.CommentTip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

// TipView's repeat guard reads System.currentTimeMillis: instrumented, it follows the looper's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fennora.websdk")
public class TipViewTest {
    /**
     * Counts calls of the end callback; the asserts on it prove each list ends exactly once.
     */
    int ends;
    /**
     * The view built last by newView; row and shown always read this one.
     */
    TipView view;
    /**
     * Every snapshot shown() took during runUntil, joined together, so a test can check anything
     * that ever appeared, not only what shows at the end.
     */
    String seen = "";

    TipView newView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TipView(activity);
        // Places the view in an activity window at a fixed 600 × 120 size, so it is laid out like
        // a real view.
        activity.setContentView(view, new ViewGroup.LayoutParams(600, 120));
        return view;
    }

    /**
     * Each of the two children of the TipView holds its TextView two levels down: child i, then
     * its first child, then that one's first child.
     */
    TextView row(int i) {
        return (TextView) ((ViewGroup) ((ViewGroup) view.getChildAt(i)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Reads both rows, visible or not, joined by "|", so a contains check passes whichever row
     * holds the comment.
     */
    String shown() {
        return row(0).getText() + "|" + row(1).getText();
    }

    /** Runs the main looper until the condition holds; the time that took. */
    long runUntil(BooleanSupplier done) {
        long start = SystemClock.uptimeMillis();
        // The condition is checked before each 10 ms slice, so a condition that already holds
        // returns 0 and a duration is exact to within one slice. The 20000 ms cap makes a stuck
        // view fail the timing asserts instead of hanging the test.
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() - start < 20000) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // A snapshot after every slice, so that texts shown for a short time still reach seen.
            seen += shown();
        }
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void showsEachCommentForTheDefaultTimesThenEnds() {
        newView().setTipList(Arrays.asList(new CommentTip("Ann", "Great race"), new CommentTip("Bob", "Fast car"),
                new CommentTip("Cy", "Again!")), () -> ends++);
        assertTrue(shown().contains("Ann : Great race"));
        // The first comment may sit in either row, so the row whose text starts with its name is
        // picked.
        Spanned first = (Spanned) (row(1).getText().toString().startsWith("Ann") ? row(1) : row(0)).getText();
        ForegroundColorSpan name = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#FF48DB65"), name.getForegroundColor());
        // "Ann" plus " : " is 6 characters, so the colored span covers the name and the separator
        // and ends at 6, not 3.
        assertEquals(6, first.getSpanEnd(name));

        long step = runUntil(() -> shown().contains("Cy"));
        assertTrue(step + " ms", step >= 5000 && step < 5100); // 2500 ms switch + 2500 ms show
        assertTrue(seen.contains("Bob : Fast car"));
        assertEquals(0, ends);
        // After the third comment shows, one more full default step passes before the callback
        // runs.
        long end = runUntil(() -> ends > 0);
        assertTrue(end + " ms", end >= 5000 && end < 5100);
        // Another 10 s of idle time proves that no later step calls the callback again.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, ends);
        // Once the list has ended, one of the two rows is hidden.
        assertTrue(view.getChildAt(0).getVisibility() == View.GONE || view.getChildAt(1).getVisibility() == View.GONE);
    }

    @Test
    public void setTimesSkipEmptyEntriesAndOneCommentEndsAtOnce() {
        newView().setCom_show_time(300);
        view.setCom_switch_time(900);
        view.setTipList(Arrays.asList(new CommentTip("Ann", "Hi"), new CommentTip("", "hidden"),
                new CommentTip("Dan", null), new CommentTip("Eve", "Bye")), () -> ends++);
        long toEve = runUntil(() -> shown().contains("Eve : Bye"));
        assertTrue(toEve + " ms", toEve >= 2400 && toEve < 2500); // two 1200 ms steps, both skipped
        assertEquals(0, ends);
        runUntil(() -> ends > 0);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, ends);
        assertFalse(seen.contains("hidden"));
        assertFalse(seen.contains("Dan"));

        // A fresh view with a single comment ends inside setTipList itself: ends reaches 2 with no
        // looper time passing, while the comment stays shown.
        newView().setTipList(Arrays.asList(new CommentTip("Ann", "Only one")), () -> ends++);
        assertEquals(2, ends);
        assertTrue(shown().contains("Ann : Only one"));
    }
    @Test
    public void aSkippedCommentShowsNoOlderOne() {
        newView().setTipList(Arrays.asList(new CommentTip("Ann", "Hi"), new CommentTip("Bob", "Yo"),
                new CommentTip("", "gone"), new CommentTip("Dan", "Bye")), () -> ends++);
        runUntil(() -> shown().contains("Bob"));
        // Timed from Bob's appearance, Ann must leave both rows within one default step plus 100
        // ms. So the row the skipped entry would fill is cleared, not left holding the older
        // comment.
        long annGone = runUntil(() -> !shown().contains("Ann"));
        assertTrue(annGone + " ms", annGone < 5100); // the skipped step's row holds no old comment
        // Only what was seen from Bob onward is searched.
        assertFalse(seen.substring(seen.indexOf("Bob")).contains("gone"));
    }

    @Test
    public void theLastCommentStaysShownAndASecondListShowsBothRows() {
        newView().setTipList(Arrays.asList(new CommentTip("Ann", "Hi"), new CommentTip("Bob", "Yo")), () -> ends++);
        runUntil(() -> ends > 0);
        // After the end, exactly one row is visible, and it holds the last comment.
        View shownRow = view.getChildAt(0).getVisibility() == View.VISIBLE ? view.getChildAt(0) : view.getChildAt(1);
        assertEquals(View.GONE, (shownRow == view.getChildAt(0) ? view.getChildAt(1) : view.getChildAt(0)).getVisibility());
        assertEquals("Bob : Yo", row(view.indexOfChild(shownRow)).getText().toString());

        // Giving the same view a second list makes both rows visible again.
        view.setTipList(Arrays.asList(new CommentTip("Cy", "Go"), new CommentTip("Dan", "On")), () -> ends++);
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
    }

    @Test
    public void shortTimesPlayEveryCommentThenEndOnce() {
        // With steps of 300 + 500 = 800 ms, three comments must end within 1700 ms, and Cy must
        // have appeared. Short times therefore neither drop a comment nor fire the callback twice.
        newView().setCom_show_time(300);
        view.setCom_switch_time(500);
        view.setTipList(Arrays.asList(new CommentTip("Ann", "Hi"), new CommentTip("Bob", "Yo"),
                new CommentTip("Cy", "Go")), () -> ends++);
        long end = runUntil(() -> ends > 0);
        assertTrue(end + " ms", end < 1700);
        assertTrue(seen.contains("Cy : Go"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, ends);
    }
}
