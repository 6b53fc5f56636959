/*
 * Applies the saved language setting to a context's resources.
 */
package speedtest.networksecurity.internetspeedbooster.app.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import speedtest.networksecurity.internetspeedbooster.app.AppSettings;

public class SettingsInitializer {
    static final String KEY_LANGUAGE = "language";

    /**
     * Applies the language saved in LanguageSettingsActivity, if any, to the context's resources.
     * An empty code stands for the system language.
     */
    public static void init(Context context) {
        String language = AppSettings.getStringPref(context, KEY_LANGUAGE);
        // With no saved value, the configuration stays as it is.
        if (language == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Example: "de" gives a German locale, while "" takes the system's current locale instead
        // of a locale with no language.
        config.setLocale(language.isEmpty() ? Resources.getSystem().getConfiguration().locale
                : new Locale(language));
        // The configuration object is changed in place and then pushed back, so resources resolved
        // afterwards use the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
