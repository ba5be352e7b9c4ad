/*
 * Singleton whose chained setters store the verify time and listener; build ignores its activity
 * and verification always calls onVerifyError.
 */
package com.fennenor.traffic.fever.racing.purchase;

import android.app.Activity;

/**
 * Stand-in for the studio's purchase-verification server, which is not reachable here: every
 * purchase handed to it is refused (onVerifyError).
 */
public class VerifyPurchaseUtil {
    private static final VerifyPurchaseUtil INSTANCE = new VerifyPurchaseUtil();
    private int maxVerifyTime;
    private OnVerifyPurchaseListener listener;

    public static VerifyPurchaseUtil getInstance() {
        return INSTANCE;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
        this.maxVerifyTime = maxVerifyTime;
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Activity activity) {
        return this;
    }

    /** No server says yes here: refused, reported with the verify time the caller allowed. */
    public void verifyPurchase(GooglePurchase purchase) {
        listener.onVerifyError(maxVerifyTime, purchase);
    }

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);
        void onVerifyError(int timeOut, GooglePurchase purchase);
    }
}
