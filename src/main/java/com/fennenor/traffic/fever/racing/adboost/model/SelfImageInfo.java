/*
 * A serializable record of one creative's type and server path, read by SelfAdData and
 * NativeAdData.
 */
package com.fennenor.traffic.fever.racing.adboost.model;

import java.io.Serializable;

/**
 * One creative of an ad: its type ("l" = large image) and its path on the server.
 */
public class SelfImageInfo implements Serializable {

    public String type;

    public String imgurl;
}
