/*
 * Walks a view hierarchy depth-first and sets FontUtils' normal-style typeface on every TextView
 * it reaches.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import speedtest.networksecurity.internetspeedbooster.common.FontUtils;

public class ViewUtils {

    /**
     * Applies the app's normal typeface to every TextView in the tree rooted at view.
     */
    public static void prepareView(View view) {
        // TextView extends View, not ViewGroup, so it is always a leaf here. Subclasses such as
        // Button and EditText get the font too.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(FontUtils.getTypeface(Typeface.NORMAL));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                prepareView(group.getChildAt(i));
            }
        }
    }
}
