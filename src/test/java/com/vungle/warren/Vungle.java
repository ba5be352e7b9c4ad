/*
 * Throws from its static initializer, so every attempt to load the class fails.
 */
package com.vungle.warren;

/** Test fixture: stands for a bundled Vungle ads SDK that fails while its class loads. */
public class Vungle {
    static {
        // The "if (true)" lets the initializer compile, since Java rejects one that can never
        // complete normally.
        if (true) throw new IllegalStateException("a class the SDK needs is missing");
    }
}
