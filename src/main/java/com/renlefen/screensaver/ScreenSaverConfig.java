package com.renlefen.screensaver;

/**
 * The app's screen saver configuration; the app gives none, so the defaults apply.
 */
public class ScreenSaverConfig {
}
