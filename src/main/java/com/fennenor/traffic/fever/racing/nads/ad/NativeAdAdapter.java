/*
 * Adds shared sizing and placement to native adapters. loadAd computes a static 320x250 dp design
 * size once per process and creates the RelativeLayout container for this instance. show has the
 * subclass bind its views, then scales the container to fit inside a target rectangle and centres
 * it there. For screen directions 3 and 5 it also rotates the container by 90 or -90 degrees and
 * remaps the offsets.
 */
package com.fennenor.traffic.fever.racing.nads.ad;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenratra.core.plugin.AppStart;
import com.zenratra.utils.ViewUtils;
import com.fennenor.traffic.fever.racing.ads.common.AdSize;
import com.fennenor.traffic.fever.racing.ads.common.Constant;
import com.fennenor.traffic.fever.racing.ads.model.AdBase;

public abstract class NativeAdAdapter extends AdAdapter {

    /**
     * 全局变量
     * 所有实现类广告的宽高
     */
    protected static int designWidth;
    /**
     * Static, so every native adapter shares these; both stay 0 until the first loadAd computes
     * them.
     */
    protected static int designHeight;
    /**
     * Null until loadAd builds it; show and getNativeView depend on it.
     */
    public RelativeLayout adLayout;


    @Override
    public void loadAd(AdBase adData) {
        // The steps below run even when super.loadAd returned early on invalid or in-flight data.
        super.loadAd(adData);

        // Computed once; later loads reuse the stored pixel sizes.
        if (designWidth == 0 && designHeight == 0) {
            WindowManager wm = (WindowManager) AppStart.mApp.getSystemService(Context.WINDOW_SERVICE);
            // Returning here leaves both the sizes and adLayout unset, and a later show would then
            // fail on the null layout.
            if (wm == null) {
                return;
            }
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(displayMetrics);
            } else {
                display.getMetrics(displayMetrics);
            }
            // Only density is used. Example: density 3.0 gives 960x750 pixels.
            designWidth = (int) (320 * displayMetrics.density);
            designHeight = (int) (250 * displayMetrics.density);
        }

        // Each instance builds its container once and reuses it on later loads.
        if (adLayout == null) {
            adLayout = new RelativeLayout(AppStart.mApp);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
            adLayout.setLayoutParams(layoutParams);

            adLayout.setBackgroundColor(Constant.nativeBackgroundColor);
        }

    }

    /**
     * A width, height, x or y of -1 means fill or centre on the screen. adLayout must already
     * exist.
     */
    public void show(int width, int height, int x, int y, String type) {
        this.bindView(type);

        // Direction 0 uses screen width and height as they are; the others swap them because the
        // container is later rotated.
        if (Constant.screenDirection == 0) {
            if (width == -1) {
                width = AdSize.getWidthPixels();
            }
            if (height == -1) {
                height = AdSize.getHeightPixels();
            }
        } else {
            if (width == -1) {
                width = AdSize.getHeightPixels();
            }
            if (height == -1) {
                height = AdSize.getWidthPixels();
            }
        }

        ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
        // Resets the container to the design size, so the scale below always starts from the same
        // base.
        layoutParams.width = NativeAdAdapter.designWidth;
        layoutParams.height = NativeAdAdapter.designHeight;

//        设置缩放比例的参考值
        int designWidth = NativeAdAdapter.designWidth;
        int designHeight = NativeAdAdapter.designHeight;
        float designWidthHeightRatio = 1.0f * designWidth / (designHeight * 1.0f);
        float translationWidthHeightRatio = 1.0f * width / (height * 1.0f);

        float scale;
        // Picks the smaller fit so the whole box stays inside the target. Example: design 960x750
        // (ratio 1.28) and target 1080x1920 (ratio 0.5625) take the width branch, so scale = 1.125
        // and the box becomes 1080x843.75.
        if (designWidthHeightRatio < translationWidthHeightRatio) {
            //缩小高的比例
            scale = height / (float) designHeight;
        } else {
            //缩小宽的比例
            scale = width / (float) designWidth;
        }

        ViewUtils.setScaleX(adLayout, scale);
        ViewUtils.setScaleY(adLayout, scale);

        //移动
        float dx = width - scale * designWidth;
        float dy = height - scale * designHeight;
        float left = dx / 2;
        float top = dy / 2;
        // This is half the growth of the scaled box. It is added so the scaled content's corner
        // lands at x+left even though scaling happens about the view centre. In the example
        // dWidthHalf = (1080-960)/2 = 60.
        float dWidthHalf = (scale * designWidth - designWidth) / 2.0f;
        float dHeightHalf = (scale * designHeight - designHeight) / 2.0f;

        // Any other direction value gets the scale but no translation or rotation.
        switch (Constant.screenDirection) {
            case 0:
                // An x or y of -1 centres the target rectangle on the screen.
                if (x == -1) {
                    x = (AdSize.getWidthPixels() - width)/2;
                }
                if (y == -1) {
                    y = (AdSize.getHeightPixels() - height)/2;
                }
                ViewUtils.setTranslationX(adLayout, x + left + dWidthHalf);
                ViewUtils.setTranslationY(adLayout, y + top + dHeightHalf);
                break;
            case 3:
                // Rotating about the centre swaps the box's width and height extents; diff is half
                // their difference, 105 for 960x750.
                float diff = (designWidth - designHeight) / 2.0f;
                if (x == -1) {
                    x = (AdSize.getHeightPixels() - width)/2;
                } else {
                    // In direction 3, an explicit x is measured from the opposite edge.
                    x = AdSize.getHeightPixels() - width - x;
                }

                if(y == -1){
                    y = (AdSize.getWidthPixels() - height)/2;
                }

                ViewUtils.setTranslationX(adLayout, y + top + dHeightHalf - diff);
                // After a 90-degree turn, the screen's x axis follows the view's y axis, so the
                // offsets are swapped and x is negated.
                ViewUtils.setTranslationY(adLayout, -(x + left + dWidthHalf + diff));
                ViewUtils.setRotation(adLayout, 90);
                break;
            case 5:
                float diff1 = (designWidth - designHeight) / 2.0f;
                if (x == -1) {
                    x = (AdSize.getHeightPixels() - width)/2;
                }
                if (y == -1) {
                    y = (AdSize.getWidthPixels() - height)/2;
                } else {
                    // Direction 5 mirrors y instead of x and rotates the other way.
                    y = AdSize.getWidthPixels() - height - y;
                }
                ViewUtils.setTranslationX(adLayout, y + top + dHeightHalf - diff1);
                ViewUtils.setTranslationY(adLayout, -(x + left + dWidthHalf + diff1));
                ViewUtils.setRotation(adLayout, -90);
                break;
        }

    }

    public View getNativeView() {
        return this.adLayout;
    }

    /**
     * 将Native广告的各视图与Entity类绑定在一起
     */
    public abstract void bindView(String type);
}
