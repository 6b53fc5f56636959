/*
 * Sets the app up at process start by calling the subclass's hooks in a fixed order, then running
 * its start-up tasks. The store's referrer reaches the subclass through onReferrerReceived.
 */
package com.renlefen.base.app;

import android.app.Application;

import com.renlefen.screensaver.ScreenSaverController;
import com.renlefen.screensaver.config.AppModule;
import com.renlefen.screensaver.task.StartupTask;

import java.util.List;

/**
 * Base of the app's Application: runs the app's start-up steps in a fixed order and receives the
 * install referrer through InstallReferrerReceiver.
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Each hook runs only after the ones above it have returned: SDKs, then modules, then
        // scenes, then the screen saver, then the tasks.
        initSdk();
        initModules();
        initScenes();
        // Reads the saved switch again on every process start, so the charger listener comes back
        // whenever the screen saver was left on.
        ScreenSaverController.getInstance(this).init(createScreenSaverConfig());
        List<StartupTask> startupTasks = getStartupTasks();
        // A null list means no tasks. The tasks run one after another on this thread, in list
        // order.
        if (startupTasks != null) {
            for (StartupTask task : startupTasks) {
                task.run();
            }
        }
    }

    protected abstract void initSdk();

    protected abstract void initModules();

    protected abstract void initScenes();

    protected abstract AppModule createScreenSaverConfig();

    protected abstract List<StartupTask> getStartupTasks();

    /**
     * Called with the "referrer" extra of the store's INSTALL_REFERRER broadcast.
     */
    public abstract void onReferrerReceived(String referrer);
}
