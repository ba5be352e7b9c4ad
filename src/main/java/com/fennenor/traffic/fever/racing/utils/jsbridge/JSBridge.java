/*
 * Turns a page message into a call on a static Java method and returns the result as text. All
 * state lives in the single static JsBridgeConfig, so the protocol and the modules must be set
 * through getConfig() before callJava can match anything; until then every message yields null.
 * callJava strips the scheme, splits the rest into module, method and argument, and looks up the
 * registered class. It then invokes the first public static method of that name whose second
 * parameter is String.
 */
package com.fennenor.traffic.fever.racing.utils.jsbridge;

import android.app.Activity;

import com.fennenor.traffic.fever.racing.utils.DLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Runs page script's calls on Java modules. A page sends, e.g. through prompt(),
 * "<protocol>://<module>[:<callbackId>]/<method>?<argument>"; the module's static
 * method(host, argument) runs and its result comes back as text.
 */
public class JSBridge {
    private static final JsBridgeConfig config = new JsBridgeConfig();

    public static JsBridgeConfig getConfig() {
        return config;
    }

    /**
     * The method's result as text ("" for none or a failed call); null when the message is no
     * call under the protocol. host is passed when the method takes its type, else null.
     */
    public static String callJava(Activity host, String message) {
        String protocol = config.getProtocol();
        if (protocol == null || message == null || !message.regionMatches(true, 0, protocol + "://", 0, protocol.length() + 3)) {
            return null;
        }
        String call = message.substring(protocol.length() + 3);
        int query = call.indexOf('?');
        // Only the first '?' splits, so the argument keeps any later '?' and is passed as is,
        // without decoding; no '?' gives an empty argument.
        String argument = query < 0 ? "" : call.substring(query + 1);
        String path = query < 0 ? call : call.substring(0, query);
        int slash = path.indexOf('/');
        if (slash < 0) {
            return "";
        }
        // Continuing the example: path "ui:7/toast" gives module "ui" and method "toast"; the part
        // after ':' is dropped and takes no part in the lookup.
        String module = path.substring(0, slash).split(":")[0];
        String method = path.substring(slash + 1);
        Class<? extends JsModule> moduleClass = config.getModule(module);
        if (moduleClass == null) {
            return "";
        }
        // getMethods lists public methods, inherited ones included; the first method passing every
        // test wins, and when none fits the result is "".
        for (Method m : moduleClass.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers()) && types.length == 2 && types[1] == String.class) {
                try {
                    // The host goes in only when the first parameter's type accepts it, so a
                    // method declared with any other first type receives null.
                    Object result = m.invoke(null, types[0].isInstance(host) ? host : null, argument);
                    return result == null ? "" : String.valueOf(result);
                } catch (Exception e) {
                    DLog.e("js call failed: " + message, e);
                    return "";
                }
            }
        }
        return "";
    }
}
