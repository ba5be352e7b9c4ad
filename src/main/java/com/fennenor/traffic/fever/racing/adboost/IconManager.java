/*
 * Keeps one IconAdView per activity and lays it over that activity's content view. onCreate makes
 * the view, showIcon attaches or moves it and loads an icon, hideIcon hides every one, and
 * onDestroy detaches and drops one; showIcon also works when onCreate was never called.
 */
package com.fennenor.traffic.fever.racing.adboost;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennenor.traffic.fever.racing.adboost.adapter.IconAdapter;
import com.fennenor.traffic.fever.racing.adboost.listener.IconClickListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The floating icon ads, one per activity, over the activity's content.
 */
public class IconManager {

    private static final IconManager instance = new IconManager();

    /**
     * Weak keys let a finished activity and its view be collected even when onDestroy is not
     * called.
     */
    private final Map<Activity, IconAdView> iconViews = new WeakHashMap<>();

    public static IconManager getInstance() {
        return instance;
    }

    public void onCreate(Activity activity) {
        iconViews.put(activity, new IconAdView(activity));
    }

    public void onDestroy(Activity activity) {
        IconAdView view = iconViews.remove(activity);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public boolean hasIcon() {
        return IconAdapter.hasIcon();
    }

    /**
     * Places the activity's icon at the given margins and size (pixels) and loads the next icon
     * ad into it.
     */
    public void showIcon(Activity activity, int marginLeft, int marginTop, int iconWidth, int iconHeight, IconClickListener listener) {
        IconAdView view = iconViews.get(activity);
        if (view == null) {
            onCreate(activity);
            view = iconViews.get(activity);
        }
        // Pixel values from the top left: showIcon(activity, 20, 40, 96, 96) puts a 96 by 96 icon
        // 20 px from the left and 40 px from the top of the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconWidth, iconHeight, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        // Attached once; later calls only move or resize it.
        if (view.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
        } else {
            view.setLayoutParams(params);
        }
        view.setVisibility(View.VISIBLE);
        view.load(listener);
    }

    public void hideIcon() {
        for (IconAdView view : iconViews.values()) {
            view.setVisibility(View.GONE);
        }
    }
}
