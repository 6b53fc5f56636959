/*
 * Supplies the app's two Roboto typefaces from the application assets, loading each file on first
 * request and reusing the cached object afterwards. It also checks whether the current locale is
 * English.
 */
package speedtest.networksecurity.internetspeedbooster.common;

import android.content.Context;
import android.graphics.Typeface;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;

public class FontUtils {

    private static Typeface mediumTypeface;
    private static Typeface regularTypeface;


    /**
     * Style 0 selects Medium; any other value, negative ones included, falls to Regular.
     */
    public static Typeface getTypeface(int style) {

        switch (style) {
            case 0:
                if (mediumTypeface == null) {
                    mediumTypeface = Typeface.createFromAsset(
                            NetBoosterApp.getInstance().getAssets(), "fonts/Roboto-Medium.ttf");
                }
                return mediumTypeface;
            default:
                if (regularTypeface == null) {
                    regularTypeface = Typeface.createFromAsset(
                            NetBoosterApp.getInstance().getAssets(), "fonts/Roboto-Regular.ttf");
                }
                break;
        }


        return regularTypeface;
    }

    /**
     * Matches on the locale string prefix, so "en_US" and "en_GB" give true. Any exception while
     * reading the configuration yields false.
     */
    public static boolean isEnglishLocale(Context context) {
        try {
            if (context.getResources().getConfiguration().locale.toString().startsWith("en")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

}
