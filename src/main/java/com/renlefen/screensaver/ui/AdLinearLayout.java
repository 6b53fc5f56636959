/*
 * Plain LinearLayout subclass that adds no behaviour of its own.
 */
package com.renlefen.screensaver.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The screen saver's ad slot; DrawerViewHelper looks inside it for the ad view.
 */
public class AdLinearLayout extends LinearLayout {

    public AdLinearLayout(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor when the class is named in XML.
     */
    public AdLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
