/*
 * Runs a list of NetworkCheck tasks one after another through a Handler. start posts a NEXT
 * message, which advances currentIndex and schedules that task. When the task completes,
 * onTaskCompleted posts the next NEXT, so each task is scheduled only after the previous one
 * completes. cancel sets a flag and posts FINISH, which cancels the task at currentIndex, and the
 * flag stops any later task from being scheduled. Task callbacks are passed on to the optional
 * outer listener.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

public class TaskManager implements TaskListener {
    private List<NetworkCheck> tasks;
    private boolean canceled;
    private TaskListener listener;
    private Handler handler;
    private int currentIndex;

    public TaskManager(List<NetworkCheck> taskList) {
        this(taskList, null);
    }

    public TaskManager(List<NetworkCheck> taskList, TaskListener listener) {
        tasks = taskList;
        this.listener = listener;
        // The no-argument Handler binds to the Looper of the constructing thread, so the manager
        // must be built on a thread that has one. All index changes happen in handleMessage on
        // that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                NetworkCheck task;
                switch (msg.arg1) {
                    case MSG_NEXT:
                        // start sets currentIndex to -1, so the first NEXT selects index 0. Past
                        // the end of the list the task is null and the run simply stops.
                        currentIndex++;
                        task = (currentIndex >= tasks.size() || currentIndex < 0) ?
                                null : tasks.get(currentIndex);
                        runTask(task);
                        break;

                    case MSG_FINISH:
                        // FINISH leaves currentIndex unchanged, so it targets the task that was
                        // scheduled last.
                        task = (currentIndex >= tasks.size() || currentIndex < 0) ?
                                null : tasks.get(currentIndex);
                        finishTask(task);
                        break;

                    default:
                        Logger.w("TaskManager", "Not supported message: " + msg.arg1);
                        break;
                }
            }
        };

        // Every task reports to this manager, which is how one task's completion drives the next
        // step.
        for (NetworkCheck task : tasks) {
            task.setListener(this);
        }
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public void start() {
        // Resetting the index and the flag lets the list run again from the first task.
        currentIndex = -1;
        canceled = false;
        sendNextMessage();
    }

    public void cancel() {
        canceled = true;
        sendFinishMessage();
    }

    private static final int MSG_NEXT = 1;
    private static final int MSG_FINISH = 2;
    private void sendNextMessage() {
        Message msg = handler.obtainMessage();
        msg.arg1 = MSG_NEXT;
        handler.sendMessage(msg);
    }

    private void sendFinishMessage() {
        Message msg = handler.obtainMessage();
        msg.arg1 = MSG_FINISH;
        handler.sendMessage(msg);
    }

    private void runTask(NetworkCheck task) {
        if (task == null) {
            Logger.d("TaskManager", "No executable task");
        } else if (canceled) {
            Logger.d("TaskManager", "Current tasks canceled");
        } else {
            task.schedule();
        }
    }

    private void finishTask(NetworkCheck task) {
        if (task == null) {
            Logger.d("TaskManager", "No executable task");
        } else {
            task.cancel();
        }
    }

    @Override
    public void onTaskStarted(int id) {
        if (listener != null) {
            listener.onTaskStarted(id);
        }
    }

    @Override
    public void onTaskCancelled(int id) {
        if (listener != null) {
            listener.onTaskCancelled(id);
        }
    }

    @Override
    public void onTaskUpdated(int id, CheckResult result) {
        if (listener != null) {
            listener.onTaskUpdated(id, result);
        }
    }

    @Override
    public void onTaskCompleted(int id, CheckResult result) {
        if (listener != null) {
            listener.onTaskCompleted(id, result);
        }
        // Posting a message rather than calling runTask directly lets the completing task's
        // callback return first. The next task then starts from the handler's queue.
        sendNextMessage();
    }
}
