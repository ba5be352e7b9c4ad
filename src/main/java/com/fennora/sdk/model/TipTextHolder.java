/*
 * Plain holder for one row's views, filled through setters; only the comment text view and the row
 * layout have getters, so those two are the only ones read back through this class.
 */
package com.fennora.sdk.model;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one TipView row: the comment text, its title and extra lines, and the row itself.
 */
public class TipTextHolder {
    private TextView textView;
    private TextView subView;
    private TextView extraView;
    private LinearLayout layout;

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setSubView(TextView subView) {
        this.subView = subView;
    }

    public void setExtraView(TextView extraView) {
        this.extraView = extraView;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }
}
