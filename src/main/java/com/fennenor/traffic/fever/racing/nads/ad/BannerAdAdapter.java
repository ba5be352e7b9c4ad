/*
 * Banner adapters also expose the view that displays the loaded banner.
 */
package com.fennenor.traffic.fever.racing.nads.ad;

import android.view.View;

public abstract class BannerAdAdapter extends AdAdapter {
    /**
     * 获取实现类中的广告视图
     */
    public abstract View getBannerView();
}
