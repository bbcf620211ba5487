/*
 * Checks that after the main screen has started, a task registered in TaskRegistry runs when a job
 * with its tag is scheduled and executed. Its result maps onto the job library's Job.Result, and a
 * tag with no task gives FAILURE. The run helper drives each job by hand through JobProxy.Common,
 * in the steps the platform job service would take.
 */
package com.seldanix.sdk.task.job;

import static org.junit.Assert.assertEquals;

import android.app.Service;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.gardavan.igp2.AppRun;
import com.gardavan.igp2.activities.MainActivity;
import com.seldanix.sdk.task.TaskRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen sets up the job library, whose jobs run the task of their tag. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobTest {

    /** Schedules a job with that tag and runs it as the platform's job service would. */
    private static Job.Result run(String tag) {
        // The job does not wait for this window: the lines below execute it at once, using the id
        // that schedule() returns.
        int id = new JobRequest.Builder(tag).setExecutionWindow(1000, 2000).build().schedule();
        Service service = Robolectric.buildService(PlatformJobService.class).create().get();
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), id);
        JobRequest request = common.getPendingRequest(true, true);
        common.markStarting(request);
        return common.executeJobRequest(request, null);
    }

    @Test
    public void jobsRunTheirTagsTaskAndMapItsResult() {
        // Tasks are registered only after MainActivity has started, because that start sets up the
        // job library the runs below depend on.
        AppRun.server();
        AppRun.start(MainActivity.class, null);
        TaskRegistry registry = TaskRegistry.getInstance(RuntimeEnvironment.getApplication());
        registry.register("done", context -> TaskRegistry.TaskResult.SUCCESS);
        registry.register("again", context -> TaskRegistry.TaskResult.NEED_RESCHEDULE);
        registry.register("broken", context -> TaskRegistry.TaskResult.FAILURE);

        assertEquals(Job.Result.SUCCESS, run("done"));
        assertEquals(Job.Result.RESCHEDULE, run("again"));
        assertEquals(Job.Result.FAILURE, run("broken"));
        // No task was registered for this tag, and that also yields FAILURE.
        assertEquals(Job.Result.FAILURE, run("unknown"));
    }
}
