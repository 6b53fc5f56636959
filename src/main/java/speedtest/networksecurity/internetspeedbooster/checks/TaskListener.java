/*
 * Callbacks through which a check reports its progress, each carrying the check's id. TaskManager
 * both receives these callbacks and passes them on.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

public interface TaskListener {
    void onTaskStarted(int id);

    void onTaskUpdated(int id, CheckResult result);

    void onTaskCancelled(int id);

    void onTaskCompleted(int id, CheckResult result);
}
