/*
 * Follows a push step by step. FirebaseService schedules job 10001 for NotificationService, and
 * the test then does the scheduler's part by handing the parsed NotificationInfo to that service.
 * The service posts a notification whose click goes to ClickReportService, which opens the
 * command's link and reports the click to api/report. Other tests cover a message with no
 * notification part, the default texts, and the Parcel round trip with typed argument reads.
 */
package com.zaltelio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.gardavan.igp2.AppRun;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.zaltelio.service.data.Arguments;
import com.zaltelio.service.data.CommandInfo;
import com.zaltelio.service.data.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push becomes a notification; its click is reported and opens its target. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Parsed by Gson into NotificationInfo: the args give id 42, a title and a content. The
     * open_command has type 1 (TYPE_OPEN_URL, as asserted later), and its page is the string "3".
     */
    private static final String NOTIFICATION = "{\"args\":{\"id\":\"42\",\"title\":\"کتاب تازه\",\"content\":\"گایدلاین فشار خون\"},"
            + "\"open_command\":{\"type\":1,\"args\":{\"url\":\"http://127.0.0.1/news\",\"page\":\"3\"}}}";

    /**
     * The message id given here is what the click report later sends as message_id.
     */
    private static RemoteMessage push(String notification) {
        Bundle data = new Bundle();
        data.putString("google.message_id", "m-1");
        if (notification != null)
            data.putString("notification", notification);
        return new RemoteMessage(data);
    }

    private static JobScheduler scheduler() {
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void aPushBecomesANotificationWhoseClickIsReportedAndOpensItsLink() throws Exception {
        AppRun.server();
        FirebaseService firebase = Robolectric.buildService(FirebaseService.class).create().get();
        firebase.onMessageReceived(push(NOTIFICATION));
        // Only the scheduling is checked here; the pending job never runs, so its work is done by
        // hand below.
        assertEquals(NotificationService.class.getName(), scheduler().getPendingJob(10001).getService().getClassName());

        // the job scheduler's part: hand the work to the service the manifest registers
        NotificationInfo info = new Gson().fromJson(NOTIFICATION, NotificationInfo.class);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onHandleWork(new Intent().putExtra(FirebaseService.KEY_NOTIFICATION, info));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the info's id, 42 from the JSON args.
        Notification shown = shadowOf(manager).getNotification(42);
        assertEquals("کتاب تازه", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("گایدلاین فشار خون", shown.extras.getString(Notification.EXTRA_TEXT));

        // The content intent targets ClickReportService rather than the link itself, so every
        // click passes through the report service.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ClickReportService.class.getName(), click.getComponent().getClassName());
        // startCommand passes the saved click intent to onStartCommand, as a real start would,
        // with start id 1.
        Robolectric.buildService(ClickReportService.class, click).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1/news", opened.getDataString());
        // The report reaches the server on another thread, so the test waits until a call to
        // api/report has been logged.
        AppRun.until(() -> !AppRun.server().calls("api/report").isEmpty());
        // The report carries the push's message id, m-1, not the notification id 42.
        assertEquals("click", AppRun.server().calls("api/report").get(0).get("type"));
        assertEquals("m-1", AppRun.server().calls("api/report").get(0).get("message_id"));
    }

    @Test
    public void aPushWithNeitherPartDoesNothingAndMissingTextsFallBack() {
        FirebaseService firebase = Robolectric.buildService(FirebaseService.class).create().get();
        firebase.onMessageReceived(push(null));
        assertNull(scheduler().getPendingJob(10001));

        // An info with no JSON behind it has id 0, which is why the notification is fetched with
        // getNotification(0) below.
        NotificationInfo bare = new NotificationInfo();
        assertEquals("No title found", bare.getTitle());
        assertEquals("No content found", bare.getContent());
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onHandleWork(new Intent().putExtra(FirebaseService.KEY_NOTIFICATION, bare));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(0);
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        // With no open command, the user's PendingIntent still points at this app's own package.
        PendingIntent user = click.getParcelableExtra("userPendingIntent");
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), shadowOf(user).getSavedIntent().getPackage());

        // the click service restarted without its intent, or given none to fire, only reports
        Robolectric.buildService(ClickReportService.class).create().get().onStartCommand(null, 0, 1);
        Robolectric.buildService(ClickReportService.class, new Intent()).create().startCommand(0, 2);
    }

    @Test
    public void infoSurvivesAParcelInItsOrderAndTheHelperReadsArgumentsWithDefaults() {
        NotificationInfo info = new Gson().fromJson(NOTIFICATION, NotificationInfo.class);
        CommandInfo delete = new CommandInfo();
        delete.setType(CommandInfo.TYPE_SHOW_DIALOG);
        info.setDeleteCommand(delete);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The read must start from position 0, and createFromParcel must read fields in the order
        // they were written; the type asserts below would catch the two commands being swapped.
        parcel.setDataPosition(0);
        NotificationInfo back = NotificationInfo.CREATOR.createFromParcel(parcel);
        assertEquals(CommandInfo.TYPE_OPEN_URL, back.getOpenCommand().getType());
        assertEquals(CommandInfo.TYPE_SHOW_DIALOG, back.getDeleteCommand().getType());
        assertEquals("http://127.0.0.1/news", back.getOpenCommand().getArguments().get("url"));
        assertEquals(42, back.getId());

        NotificationInfoHelper helper = new NotificationInfoHelper(back);
        assertTrue(helper.contains("page"));
        assertEquals(3, helper.getInt("page", 0));
        assertEquals(7, helper.getInt("missing", 7));
        // The url value is not a number, so getLong returns the default 5 instead of throwing.
        assertEquals(5L, helper.getLong("url", 5L));
        assertEquals(true, helper.getBoolean("missing", true));
        Arguments none = new Arguments();
        assertTrue(none.isEmpty());
    }
}
