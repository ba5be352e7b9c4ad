/*
 * Contract for adapters that take part in bidding: expose the top bid response, receive win or
 * loss with the next bean, and report the price outcome.
 */
package com.fennenor.traffic.fever.racing.nads.ad;

import com.fennenor.traffic.fever.racing.nads.model.BidResponseAdBean;

public interface BiddingAdapter {
    BidResponseAdBean getMaxBidResponseAdBean();

    void win(BidResponseAdBean nextBean);

    void loss(BidResponseAdBean nextBean);

    boolean isFbidPriceSuccess();
}
