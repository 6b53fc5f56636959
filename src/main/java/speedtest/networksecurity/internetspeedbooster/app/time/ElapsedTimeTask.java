/*
 * Holds a task's hour count, callback and key, and works out when the task is due.
 */
package speedtest.networksecurity.internetspeedbooster.app.time;

/**
 * A callback to run once protectHours have passed since the task, under its key, was first
 * scheduled through TimeElapsedReceiver.
 */
public class ElapsedTimeTask {
    final int protectHours;
    final ElapsedCallback callback;
    final String key;

    public ElapsedTimeTask(int protectHours, ElapsedCallback callback, String key) {
        this.protectHours = protectHours;
        this.callback = callback;
        this.key = key;
    }

    long getElapseTime(long startTime) {
        // Example: 24 hours from start S gives S + 86,400,000 ms. The L makes the last
        // multiplication long.
        return startTime + protectHours * 60 * 60 * 1000L;
    }
}
