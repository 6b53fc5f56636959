/*
 * Converts dp to pixels using the display density, and reports the display height in pixels.
 */
package com.renlefen.screensaver.utils;

import android.content.Context;

public class DimensionUtils {

    /**
     * Rounds to the nearest pixel. For example, 3dp at density 3 gives 9.
     */
    public static int dpToPx(Context context, float dp) {
        // Example: 2.5dp at density 1.5 is 3.75, which rounds to 4.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
