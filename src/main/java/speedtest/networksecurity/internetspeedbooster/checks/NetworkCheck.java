package speedtest.networksecurity.internetspeedbooster.checks;

import com.renlefen.screensaver.task.TaskExecutor;

/**
 * Base class of the network checks; runs on the task executor and reports to a listener.
 */
public abstract class NetworkCheck implements Runnable {

    int checkId;
    TaskListener listener;
    /**
     * indicate whether this check should be canceled.
     */
    public volatile boolean cancelled;

    public NetworkCheck(int checkId, TaskListener listener) {
        this.checkId = checkId;
        this.listener = listener;
    }

    public final void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Schedule this job.
     */
    public void schedule() {
        // Clearing the flag lets a check that was cancelled earlier be scheduled again.
        cancelled = false;
        TaskExecutor.getInstance().execute(this);
    }

    /**
     * Mark this check as cancelled.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Notify the listener the task started
     */
    public final void notifyStart() {
        if (listener != null) {
            listener.onTaskStarted(checkId);
        }
    }

    /**
     * notify listener a task has cancelled.
     */
    public final void notifyCancelled() {
        if (listener != null) {
            listener.onTaskCancelled(checkId);
        }
    }

    /**
     * notify listener of a result
     */
    public final void notifyResult(CheckResult result) {
        if (listener != null) {
            listener.onTaskUpdated(checkId, result);
        }
    }

    /**
     * notify listener a task has finished
     */
    public final void notifyComplete(CheckResult result) {
        if (listener != null) {
            listener.onTaskCompleted(checkId, result);
        }
    }

    /**
     * Sleeps until at least minimumDuration has passed since startTime; waits under 100 ms are skipped.
     */
    public void ensureMinimumDuration(long startTime, long minimumDuration) {
        long diff = System.currentTimeMillis() - startTime;
        long remaining = minimumDuration - diff;
        if (remaining >= minimumDuration) {
            remaining = minimumDuration;
        } else if (remaining < 100L) {
            remaining = 0L;
        }
        if (remaining >= 100L) {
            try {
                Thread.sleep(remaining);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
