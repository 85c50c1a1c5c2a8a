package com.elbelix.launcher.widget.weather;

public class TasksRun {
    /**
     * Starts each task on a new thread and returns at once.
     */
    public static void call(Runnable task) {
        new Thread(task).start();
    }
}
