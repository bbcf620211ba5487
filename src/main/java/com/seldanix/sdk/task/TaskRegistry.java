/*
 * A process-wide map from tag to task; the first getInstance call fixes the context that every
 * task receives, and later calls return the same registry whatever context they pass.
 */
package com.seldanix.sdk.task;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The tasks of the app by tag; a job runs the one registered under its tag. */
public class TaskRegistry {

    /**
     * NEED_RESCHEDULE lets a task report that it should be run again.
     */
    public enum TaskResult {SUCCESS, FAILURE, NEED_RESCHEDULE}

    public interface Task {
        TaskResult run(Context context);
    }

    private static TaskRegistry sInstance;

    private final Context context;
    private final Map<String, Task> tasks = new HashMap<>();

    private TaskRegistry(Context context) {
        // Stores the application context, never the caller's own, so the singleton keeps no
        // activity or service alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized TaskRegistry getInstance(Context context) {
        if (sInstance == null)
            sInstance = new TaskRegistry(context);
        return sInstance;
    }

    public void register(String tag, Task task) {
        // A second registration under the same tag replaces the first, because the map keeps one
        // task per key.
        tasks.put(tag, task);
    }

    /** Runs the task of that tag; an unknown tag fails. */
    public TaskResult runTask(String tag) {
        Task task = tasks.get(tag);
        // A tag with no registered task, including null unless a task was registered under null,
        // yields FAILURE without running anything.
        return task == null ? TaskResult.FAILURE : task.run(context);
    }
}
