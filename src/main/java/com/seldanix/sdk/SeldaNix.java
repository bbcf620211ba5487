/*
 * Must run once before any job of the library is scheduled or run, because only this call
 * registers the creator that turns a job's tag into a TaskJob.
 */
package com.seldanix.sdk;

import android.content.Context;

import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.seldanix.sdk.task.job.TaskJobCreator;

/** The tasks SDK: sets up the job library so that its jobs run the tasks of TaskRegistry. */
public class SeldaNix {

    public static void initialize(Context context, boolean logEnabled) {
        // The flag only switches the job library's own logcat output on or off.
        JobConfig.setLogcatEnabled(logEnabled);
        JobManager.create(context).addJobCreator(new TaskJobCreator());
    }
}
