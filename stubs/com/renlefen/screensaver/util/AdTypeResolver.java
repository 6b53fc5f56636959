// Stand-in for the ad SDK's placement strategy lookup: no ads are configured, so it is always the default.
package com.renlefen.screensaver.util;

import android.content.Context;

public class AdTypeResolver {
    /** The default placement strategy. */
    private static final int STRATEGY_DEFAULT = 0;

    private AdTypeResolver() {
    }

    public static int getAdStrategy(Context context, String adType) {
        return STRATEGY_DEFAULT;
    }
}
