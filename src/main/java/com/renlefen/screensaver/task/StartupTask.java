/*
 * BaseApplication runs these tasks synchronously, in list order, at the end of its onCreate.
 */
package com.renlefen.screensaver.task;

/**
 * A step the application runs once at start, after its modules are set up.
 */
public interface StartupTask {
    void run();
}
