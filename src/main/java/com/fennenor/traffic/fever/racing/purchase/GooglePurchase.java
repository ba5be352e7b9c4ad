/*
 * Wraps a Play Billing purchase and exposes only the product id and order id that the game and
 * VerifyPurchaseUtil read.
 */
package com.fennenor.traffic.fever.racing.purchase;

import com.android.billingclient.api.Purchase;

/**
 * A store purchase as the game sees it.
 */
public class GooglePurchase {
    private final Purchase purchase;

    public GooglePurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    /** The first product of the purchase (one product per in-app purchase). */
    public String getProductId() {
        // Returns null when the purchase lists no product; any later products are ignored.
        return purchase.getSkus().isEmpty() ? null : purchase.getSkus().get(0);
    }

    public String getOrderId() {
        return purchase.getOrderId();
    }
}
