/*
 * The job library's factory for this SDK: it never returns null, so every tag gets a TaskJob.
 */
package com.seldanix.sdk.task.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/** Makes a TaskJob for every tag the job library asks for; TaskRegistry decides what it runs. */
public class TaskJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        return new TaskJob(tag);
    }
}
