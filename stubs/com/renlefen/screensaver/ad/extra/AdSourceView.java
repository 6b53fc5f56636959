// Stand-in for the ad SDK's ad view: a plain view that remembers which ad network it came from.
package com.renlefen.screensaver.ad.extra;

import android.content.Context;
import android.view.View;

public class AdSourceView extends View {
    private final String mSourceType;

    public AdSourceView(Context context, String sourceType) {
        super(context);
        mSourceType = sourceType;
    }

    /** The ad network's name, e.g. "admob". */
    public String getSourceType() {
        return mSourceType;
    }
}
