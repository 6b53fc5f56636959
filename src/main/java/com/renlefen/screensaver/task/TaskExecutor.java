/*
 * Eager singleton around one cached thread pool. execute hands each task to an idle thread or
 * starts a new one, and a thread idle for sixty seconds is dropped.
 */
package com.renlefen.screensaver.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared background executor. Threads are created as needed and reused, so tasks that wait on
 * other tasks of this executor do not block each other.
 */
public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Every thread gets the same name, so thread dumps list them all as TaskExecutor.
            Thread thread = new Thread(runnable, "TaskExecutor");
            // Daemon threads do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
