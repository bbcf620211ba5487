package com.seldanix.sdk.task.job;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.seldanix.sdk.internal.log.ConsoleLog;
import com.seldanix.sdk.internal.log.Logger;
import com.seldanix.sdk.task.TaskRegistry;

/**
 * TaskJob is a {@link Job} which runs the task registered under its tag
 * and maps the task's result to the job's result.
 */

final class TaskJob extends Job {

    private String tag;

    public TaskJob(String tag) {
        this.tag = tag;
    }

    @Override
    @NonNull
    protected final Result onRunJob(Params params) {

        // Both logs are set up before the task runs, on every run.
        Logger.initialize(getContext());
        ConsoleLog.initialize(getContext());

        final TaskRegistry.TaskResult result = TaskRegistry.getInstance(getContext()).runTask(tag);

        switch (result) {
            case SUCCESS:
                return Result.SUCCESS;

            case FAILURE:
                return Result.FAILURE;
            // Only NEED_RESCHEDULE asks the job library to run this job again later.
            case NEED_RESCHEDULE:
                return Result.RESCHEDULE;
            // Any other task result is treated as a failure rather than a retry.
            default:
                return Result.FAILURE;
        }
    }
}
