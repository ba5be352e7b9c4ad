package com.fennenor.traffic.fever.racing.data.analysis;

/**
 * Description: 内购结果回调
 */
public interface PurchaseCallBack {

    /**
     * 验证结果回调
     */
    void onVerificationFinished(int result, String data);

}
