/*
 * Holds the bridge's protocol and a map from module name to module class. Every method is
 * synchronized on this one instance, so registration and lookups may come from different threads.
 */
package com.fennenor.traffic.fever.racing.utils.jsbridge;

import com.fennenor.traffic.fever.racing.utils.DLog;

import java.util.HashMap;

/**
 * The bridge's protocol (the scheme of page messages) and its modules by name.
 */
public class JsBridgeConfig {
    private String protocol;
    private final HashMap<String, Class<? extends JsModule>> modules = new HashMap<>();

    public synchronized void clear() {
        protocol = null;
        modules.clear();
    }

    public synchronized void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public synchronized String getProtocol() {
        return protocol;
    }

    /**
     * The module is known by the name an instance of it gives.
     */
    public synchronized void registerModule(Class<? extends JsModule> module) {
        try {
            // The class needs a public no-argument constructor; if building it or getModuleName
            // fails, the error is logged and nothing is registered, and a repeated name replaces
            // the earlier class.
            modules.put(module.newInstance().getModuleName(), module);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    synchronized Class<? extends JsModule> getModule(String name) {
        return modules.get(name);
    }
}
