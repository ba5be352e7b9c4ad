/*
 * Answers whether a named class can be loaded; catching Throwable turns any load or initialization
 * error into false.
 */
package com.zenratra.utils;

public class MiscUtils {
    public static boolean checkClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
