/*
 * Implements AppModule for the screen saver library, holding the application context; getConfig
 * returns null, so no ScreenSaverConfig is supplied here.
 */
package speedtest.networksecurity.internetspeedbooster.app.screensaver;

import android.content.Context;

import com.renlefen.screensaver.ScreenSaverConfig;
import com.renlefen.screensaver.config.AppModule;

public class ScreenSaverConfigProvider implements AppModule {
    private Context context;
    public ScreenSaverConfigProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public ScreenSaverConfig getConfig() {
        return null;
    }
}
