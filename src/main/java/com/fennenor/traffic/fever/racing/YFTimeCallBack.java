/*
 * An empty subinterface that exposes TimeCallBack under this package.
 */
package com.fennenor.traffic.fever.racing;

import com.fennenor.traffic.fever.racing.nads.listener.TimeCallBack;

public interface YFTimeCallBack extends TimeCallBack {
}
