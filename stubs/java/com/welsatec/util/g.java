/*
 * Appends each call to sent; play runs the JniProxy or AdjustHelper method of that name, turning
 * the parts after it into int or String arguments, the last keeping further colons.
 */
package com.welsatec.util;

import com.welsatec.game.AdjustHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native game engine, which is not in the tree. It records what the Java side
 * sends into the engine, and plays the engine's calls into JniProxy and AdjustHelper.
 */
public class g {
    /** What the Java side sent into the engine, oldest first. */
    public static final List<String> sent = new ArrayList<String>();

    public static void OnConsole(String key, String value) {
        sent.add("OnConsole " + key + "=" + value);
    }

    public static void OnInputText(String text, int length) {
        sent.add("OnInputText " + text + " " + length);
    }

    /** The engine's code for a result kind (7 purchase ok, 8 purchase failed): the kind itself. */
    public static int i(int kind) {
        return kind;
    }

    public static void f(int iapId, int result) {
        sent.add("f " + iapId + " " + result);
    }

    /**
     * Plays one engine call, "Name" or "Name:arg[:arg]", e.g. "OnRequest:4", "StartIap:3",
     * "GetLanguage", "OpenURL:https://127.0.0.1/", "AdjustEvent:video:5", and returns its result.
     */
    public static Object play(String call) throws Exception {
        String name = call.split(":", 2)[0];
        for (Class<?> host : new Class<?>[] { JniProxy.class, AdjustHelper.class }) {
            for (Method m : host.getMethods()) {
                if (!m.getName().equals(name) || m.getDeclaringClass() != host) continue;
                Class<?>[] types = m.getParameterTypes();
                String[] parts = call.split(":", types.length + 1);
                Object[] args = new Object[types.length];
                for (int k = 0; k < types.length; k++) {
                    args[k] = types[k] == int.class ? Integer.valueOf(parts[k + 1]) : parts[k + 1];
                }
                return m.invoke(null, args);
            }
        }
        throw new IllegalArgumentException("no engine call " + name);
    }
}
