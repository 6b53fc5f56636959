/*
 * Supplies the screen saver's configuration. BaseApplication hands one to
 * ScreenSaverController.init at start.
 */
package com.renlefen.screensaver.config;

import com.renlefen.screensaver.ScreenSaverConfig;

/**
 * What the app hands the screen saver at start.
 */
public interface AppModule {
    ScreenSaverConfig getConfig();
}
