/*
 * Marks classes whose static methods JSBridge may call; each is registered under its
 * getModuleName().
 */
package com.fennenor.traffic.fever.racing.utils.jsbridge;

/**
 * A group of static methods page script may call, each as method(host activity, argument text).
 */
public interface JsModule {
    String getModuleName();
}
