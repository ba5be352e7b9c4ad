/*
 * Looks up two optional colour resources by name at run time and keeps them as hex strings for the
 * life of the process.
 */
package com.fennora.sdk.sen;

import android.content.Context;

/**
 * The colours of the comment control, taken from the host app's colour resources
 * {@code tip_title_color} and {@code tip_name_color}. An entry is "" when the app has none, and
 * the control then uses its default.
 */
public class ColorConfig {
    /**
     * Filled on the first call and kept, so later calls ignore the context they pass.
     */
    private static String[] colors;

    /** [0] the title colour, [1] the commenter's name colour, as "#AARRGGBB" or "". */
    public static String[] getColors(Context context) {
        if (colors == null) {
            colors = new String[]{color(context, "tip_title_color"), color(context, "tip_name_color")};
        }
        return colors;
    }

    private static String color(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        // getIdentifier returns 0 for a missing resource; otherwise the colour 0xFF336699 formats
        // as "#FF336699", eight upper-case hex digits with alpha first.
        return id == 0 ? "" : String.format("#%08X", context.getResources().getColor(id));
    }
}
