/*
 * Shows TipView in a sample page under Robolectric and records the result as an image. The test
 * builds a vertical page with a title and a TipView, then gives TipView three comments and an end
 * callback. It steps the main looper until that callback fires and prints the elapsed uptime.
 * Finally it draws the window into a bitmap and writes it out as a PNG.
 */
package com.fennora.websdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennora.sdk.model.CommentTip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Example of the TipView control (README): shows it in an activity with a list of comments, lets
 * the list play through and saves a PNG of the screen as target/tipview.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.fennora.websdk")
public class TipViewExample {
    /**
     * A field rather than a local, because the callback lambda assigns it; idleMainLooper runs
     * queued work on the test's own thread, so the loop sees the write.
     */
    boolean ended;

    @Test
    public void showComments() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.rgb(40, 44, 52));
        page.setPadding(24, 24, 24, 24);
        TextView title = new TextView(activity);
        title.setText("Players say");
        title.setTextColor(Color.YELLOW);
        title.setTextSize(20);
        page.addView(title);
        TipView tips = new TipView(activity);
        // Full width and a fixed height of 100 pixels.
        page.addView(tips, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        activity.setContentView(page);

        tips.setTipList(Arrays.asList(new CommentTip("Ann", "Best racing game on my phone!"),
                new CommentTip("Bob", "The police chase is great fun."),
                new CommentTip("Cy", "Level 30 took me all night.")), () -> ended = true);
        long start = SystemClock.uptimeMillis();
        // Stops only when TipView calls the end callback; each pass runs the main-thread work due
        // within the next 10 ms.
        while (!ended) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        System.out.println("TipView played the list in " + (SystemClock.uptimeMillis() - start) + " ms");

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the whole window, title included,
        // is captured.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/tipview.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }
}
