/*
 * Shows a list of comment tips one at a time, sliding each new tip up into place while the
 * previous one slides out above it. Two holders built by newTextView are stacked in this frame and
 * swap the incoming and outgoing roles at each step. setTipList fills the first row and starts the
 * cycle. Each end of the incoming animation calls back into the step method, which fills the other
 * holder and restarts both animations until the index reaches the list size. Show and switch times
 * must be set before setTipList, since only initAnimation reads them.
 */
package com.fennora.websdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennora.sdk.model.CommentTip;
import com.fennora.sdk.model.TipTextHolder;
import com.fennora.sdk.sen.ColorConfig;

import java.util.List;

public class TipView extends FrameLayout {

    private static final String DEFAULT_TEXT_COLOR = "#FFFFFFFF";
    private static final String DEFAULT_TITLE_COLOR = "#FFFFFFFF";
    /**
     * This is the fallback duration in milliseconds that getCom_show_time uses when no show time
     * is set.
     */
    private static final int ANIM_DURATION = 2500;

    private static final int ANIM_DELAYED_MILLIS = 2500; // 动画间延时
    private static final int DEFAULT_TEXT_SIZE = 15; //默认字体大小

    /**
     * Tips in display order, read by getNextTip modulo the list size; a null or empty list makes
     * updateTip do nothing.
     */
    private List<CommentTip> tipList;
    /**
     * Counts the tips taken so far: getNextTip raises it, its parity picks the holder, and
     * reaching the list size ends playback.
     */
    private int curTipIndex = 0;
    /**
     * The two holders trade roles at each step, so which one slides in depends on the index parity
     * and not on its name.
     */
    private TipTextHolder tv_tip_in;
    private TipTextHolder tv_tip_out;

    /**
     * Both animations are rebuilt by each setTipList, and only anim_in carries a listener.
     */
    private Animation anim_out;
    private Animation anim_in;

    /**
     * Time of the last accepted anim_in end, starting at 0, so the first end callback always
     * passes the check.
     */
    private long lastTimeMillis = 0;

    private int com_show_time ;  //评论滚动显示时间
    private int com_switch_time;  //评论滚动切换时间

    public int getCom_show_time() {
        // Zero means unset and falls back to 2500 ms, and any other value is used as is.
        return com_show_time==0?ANIM_DURATION:com_show_time;
    }

    /**
     * A new value takes effect only at the next setTipList, which rebuilds the animations.
     */
    public void setCom_show_time(int com_show_time) {
        this.com_show_time = com_show_time;
    }

    public int getCom_switch_time() {
        // Uses the same zero fallback; the value becomes each animation's start offset, the pause
        // before a slide.
        return com_switch_time==0?ANIM_DELAYED_MILLIS:com_switch_time;
    }

    public void setCom_switch_time(int com_switch_time) {
        this.com_switch_time = com_switch_time;
    }

    /**
     * The other two constructors chain here, so both holders exist before any tip is set.
     */
    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTipFrame();
    }

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initTipFrame() {
        tv_tip_out = newTextView();
        tv_tip_in = newTextView();
        addView(tv_tip_in.getLayout());
        // tv_tip_out is added last, so it draws on top until bringChildToFront reorders the
        // children.
        addView(tv_tip_out.getLayout());
    }

    /**
     * The animations are rebuilt here so they use the current times. The first tip goes into
     * tv_tip_out at once and leaves curTipIndex at 1, so the first animated step shows the second
     * tip. A one-element list ends playback at once. Both rows are shown again, since the last
     * list may have hidden one.
     */
    public void setTipList(List<CommentTip> tipList, playCommentListener listener) {
        // The listener is stored first because a one-element list reaches onPlayEnd before this
        // method returns.
        this.playCommentListener = listener;
        initAnimation();
        tv_tip_in.getLayout().setVisibility(VISIBLE);
        tv_tip_out.getLayout().setVisibility(VISIBLE);
        this.tipList = tipList;
        curTipIndex = 0;
        // With an empty list nothing is filled and the index stays 0, so the step method hides
        // tv_tip_out and ends at once.
        updateTip(tv_tip_out);
        updateTipAndPlayAnimation();
    }

    private void initAnimation() {

        // Y values are fractions of the row's own height, so 0 to -1 moves the row up by one
        // height.
        anim_out = newAnimation(0, -1);

        // From 1 to 0 brings the row up from one height below into place.
        anim_in = newAnimation(1, 0);
        anim_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each step starts anim_in again, so this listener keeps the cycle going until the
                // index check stops it.
                updateTipAndPlayAnimationWithCheck();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The parity of curTipIndex picks which holder gets the next tip. The outgoing holder is
     * brought to the front so it slides over the incoming one. Once every tip has been used, the
     * row that does not hold the last tip is hidden and onPlayEnd fires, but only when a listener
     * is set.
     */
    private void updateTipAndPlayAnimation() {
        if (curTipIndex < tipList.size()) {
            // Trace with three tips: setTipList puts tip 0 in tv_tip_out (index 1), the first step
            // fills tv_tip_in with tip 1, the second fills tv_tip_out with tip 2 (index 3), and
            // the third finds 3 not below 3 and ends.
            if (curTipIndex % 2 == 0) {
                updateTip(tv_tip_out);
                tv_tip_in.getLayout().startAnimation(anim_out);
                tv_tip_out.getLayout().startAnimation(anim_in);
                bringChildToFront(tv_tip_in.getLayout());
            } else {
                updateTip(tv_tip_in);
                tv_tip_out.getLayout().startAnimation(anim_out);
                tv_tip_in.getLayout().startAnimation(anim_in);
                bringChildToFront(tv_tip_out.getLayout());
            }
        } else {
            if (playCommentListener != null) {
                (curTipIndex % 2 == 0 ? tv_tip_out : tv_tip_in).getLayout().setVisibility(GONE);
                playCommentListener.onPlayEnd();
            }
        }
    }

    /**
     * End callbacks that arrive sooner after the last accepted one than a whole step of the
     * running animation (its offset plus duration) are repeats and are dropped.
     */
    private void updateTipAndPlayAnimationWithCheck() {
        long nowTime = System.currentTimeMillis();
        // With default times the window is 2500 + 2500 = 5000 ms, so another end callback within 5
        // seconds of the last accepted one is ignored.
        if ((nowTime - lastTimeMillis) < anim_in.getStartOffset() + anim_in.getDuration()) {
            return;
        }
        lastTimeMillis = System.currentTimeMillis();
        updateTipAndPlayAnimation();
    }

    private void updateTip(TipTextHolder textHolder) {
        // The index advances even when this tip is skipped below, and the holder is then left
        // empty for that step.
        CommentTip tip = getNextTip();
        if (tip == null) return;
        textHolder.getTextView().setText("");
        if (TextUtils.isEmpty(tip.getCom_name())||TextUtils.isEmpty(tip.getCom_talk()))return;
        // For example, the name "abc" and the talk "hi" give "abc : hi", and the first 6
        // characters get the name color.
        String name = tip.getCom_name() + " : ";
        SpannableString span = new SpannableString(name + tip.getCom_talk());
        String []colors = ColorConfig.getColors(getContext());
        ForegroundColorSpan colorSpan;
        // Slot 1 of the color config tints the name, and an empty slot falls back to a fixed
        // default color.
        if (!TextUtils.isEmpty(colors[1])){
            colorSpan = new ForegroundColorSpan(Color.parseColor(colors[1]));
        }else{
            colorSpan = new ForegroundColorSpan(Color.parseColor("#FF48DB65"));
        }
        span.setSpan(colorSpan, 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textHolder.getTextView().setText(span);

    }

    private CommentTip getNextTip() {
        if (isListEmpty(tipList)) return null;
        // The index is read and then raised, and the modulo keeps the read in range even though
        // playback stops at the list size.
        return tipList.get(curTipIndex++ % tipList.size());
    }

    /**
     * Each holder is a vertical layout holding a row with the two-line main text and a one-line
     * sub view, then a one-line extra view. The sub view and the extra view start hidden, and
     * updateTip writes only the main text.
     */
    private TipTextHolder newTextView() {
        TipTextHolder textHolder = new TipTextHolder();

        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(lp);

        LinearLayout row = new LinearLayout(getContext());
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(rowParams);

        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        textView.setCompoundDrawablePadding(10);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.parseColor(DEFAULT_TEXT_COLOR));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE );

        TextView subView = new TextView(getContext());
        subView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        subView.setCompoundDrawablePadding(10);
        subView.setGravity(Gravity.CENTER_VERTICAL);
        subView.setLines(1);
        // Slot 0 of the color config colors the sub view, with DEFAULT_TITLE_COLOR as the
        // fallback.
        String []colors = ColorConfig.getColors(getContext());
        if (!TextUtils.isEmpty(colors[0])){
            subView.setTextColor(Color.parseColor(colors[0]));
        }else{
            subView.setTextColor(Color.parseColor(DEFAULT_TITLE_COLOR));
        }

        subView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE );

        row.addView(textView);
        row.addView(subView);

        TextView extraView = new TextView(getContext());
        extraView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        extraView.setCompoundDrawablePadding(10);
        extraView.setGravity(Gravity.CENTER_VERTICAL);
        extraView.setLines(1);
        extraView.setEllipsize(TextUtils.TruncateAt.END);
        extraView.setTextColor(Color.parseColor(DEFAULT_TEXT_COLOR));
        extraView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);


        layout.addView(row);
        layout.addView(extraView);

        textHolder.setTextView(textView);
        textHolder.setSubView(subView);
        subView.setVisibility(GONE);
        textHolder.setExtraView(extraView);
        extraView.setVisibility(GONE);
        textHolder.setLayout(layout);
        return textHolder;
    }


    /**
     * The times are read when the animation is built, so each slide waits the switch time and then
     * moves for the show time.
     */
    private Animation newAnimation(float fromYValue, float toYValue) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue);
        anim.setDuration(getCom_show_time());
        anim.setStartOffset(getCom_switch_time());
        // The decelerate interpolator starts the slide fast and eases it into place.
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }


    private Drawable loadDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth() - 10, drawable.getMinimumHeight() - 10);
        return drawable;
    }

    /**
     * Null counts as empty, so getNextTip returns null instead of throwing for a missing list.
     */
    public static boolean isListEmpty(List list) {
        return (list == null || list.isEmpty());
    }


    /**
     * Only the step method reads this; when it is null playback still stops at the end, but no row
     * is hidden.
     */
    playCommentListener playCommentListener;

    /**
     * Callers of setTipList implement this to learn when the last tip has been shown.
     */
    public interface playCommentListener {
        void onPlayEnd();
    }

}
