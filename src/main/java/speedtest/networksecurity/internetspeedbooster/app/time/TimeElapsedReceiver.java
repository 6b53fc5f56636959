/*
 * Runs one-shot callbacks by key. schedule saves the first start time under the key, keeps the
 * task in a static map and sets an RTC wake-up alarm for the due time. onReceive takes the key
 * from the alarm intent, checks the stored start time again, then removes the task and runs its
 * callback. The map lives only in memory, so a broadcast for a key not in it does nothing.
 */
package speedtest.networksecurity.internetspeedbooster.app.time;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.app.AppSettings;

/**
 * Runs each scheduled task's callback once its protect time has passed, woken by an alarm.
 */
public class TimeElapsedReceiver extends BroadcastReceiver {
    private static final String EXTRA_KEY = "elapsed_task_key";

    private static final Map<String, ElapsedTimeTask> tasks = new HashMap<>();

    /**
     * The start time is stored under the task's key on the first schedule only, so scheduling the
     * same key again keeps counting from the first time.
     */
    public static void schedule(ElapsedTimeTask task) {
        Context context = NetBoosterApp.getInstance();
        long startTime = AppSettings.getLongPref(context, task.key);
        // A stored value of 0 is read as no start time saved yet.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            AppSettings.putLongPref(context, startTime, task.key);
        }
        synchronized (tasks) {
            tasks.put(task.key, task);
        }
        Intent intent = new Intent(context, TimeElapsedReceiver.class);
        intent.putExtra(EXTRA_KEY, task.key);
        // The key's hash is the request code, so scheduling the same key again replaces its alarm
        // instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, task.key.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, task.getElapseTime(startTime), pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String key = intent.getStringExtra(EXTRA_KEY);
        ElapsedTimeTask task;
        synchronized (tasks) {
            task = tasks.get(key);
            if (task == null
                    || System.currentTimeMillis() < task.getElapseTime(AppSettings.getLongPref(context, key))) {
                return;
            }
            // Removed inside the lock, so a second broadcast for the key finds nothing and the
            // callback runs only once. The callback itself runs outside the lock.
            tasks.remove(key);
        }
        task.callback.onTimeElapsed();
    }
}
