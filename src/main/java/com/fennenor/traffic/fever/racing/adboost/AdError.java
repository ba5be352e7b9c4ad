/*
 * Holds a numeric code and message for a failed ad; the two shared constants cover network failure
 * and no fill, and other codes can be built directly.
 */
package com.fennenor.traffic.fever.racing.adboost;

/**
 * 广告错误
 */
public class AdError {

    public static final AdError NETWORK_ERROR = new AdError(1000, "network error");

    public static final AdError NO_FILL = new AdError(1001, "no fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
