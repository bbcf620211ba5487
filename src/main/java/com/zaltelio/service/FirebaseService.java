/*
 * Receives push messages and passes them on to an app service. The data payload may hold
 * notification and command JSON, which is parsed into NotificationInfo and CommandInfo. If either
 * is present, the work is queued through JobIntentService to the first service in this package
 * that handles the received-notification action. The static messageID is kept so that later event
 * reports can refer to the last message.
 */
package com.zaltelio.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.zaltelio.service.data.CommandInfo;
import com.zaltelio.service.data.NotificationInfo;

import java.util.List;
import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {
    /**
     * Overwritten by every incoming message and read by Helper.reportEvent when building a report.
     */
    public static String messageID;
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_COMMAND = "command";
    private static final String PERMISSION_BIND_JOB_SERVICE = "android.permission.BIND_JOB_SERVICE";
    private static final int NOTIFICATION_JOB_ID = 10001;

    private Gson mGson;

    @Override
    public void onCreate() {
        super.onCreate();

        mGson = new Gson();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        messageID = remoteMessage.getMessageId();
        dispatchMessage(remoteMessage);
    }

    private void dispatchMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Gson returns null for a null JSON string, so a missing key simply leaves its object
        // null.
        if (data == null) return;

        String notificationJson = data.get(KEY_NOTIFICATION);
        NotificationInfo notificationInfo = mGson.fromJson(notificationJson, NotificationInfo.class);

        String commandJson = data.get(KEY_COMMAND);
        CommandInfo commandInfo = mGson.fromJson(commandJson, CommandInfo.class);
        if (notificationInfo == null && commandInfo == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(getString(R.string.zaltelio_action_notification_received));
        intent.setPackage(getApplication().getPackageName());
        intent.putExtra("remoteMessage", remoteMessage);
        // This first query only checks that some service handles the action. The extras are added
        // only after a match is found.
        List<ResolveInfo> services = getPackageManager().queryIntentServices(intent, PackageManager.MATCH_ALL);
        if (services.size() > 0) {
            if (notificationInfo != null) {
                intent.putExtra(FirebaseService.KEY_NOTIFICATION, notificationInfo);
            }
            if (commandInfo != null) {
                intent.putExtra(FirebaseService.KEY_COMMAND, commandInfo);
            }

            // The second query, with flags 0, picks the service that will actually get the work.
            services = getPackageManager().queryIntentServices(intent, 0);
            if (services.size() > 0) {
                ResolveInfo resolveInfo = services.get(0);
                // Only a service protected by the job-binding permission is used, because
                // JobIntentService needs a job service on newer platforms. Any other match is
                // silently ignored.
                if (resolveInfo != null
                        && resolveInfo.serviceInfo != null
                        && resolveInfo.serviceInfo.permission != null
                        && resolveInfo.serviceInfo.permission.equals(PERMISSION_BIND_JOB_SERVICE)) {
                    try {
                        // The fixed job ID is shared by all notification work. A class name that
                        // cannot be loaded drops the message.
                        JobIntentService.enqueueWork(this, Class.forName(resolveInfo.serviceInfo.name), NOTIFICATION_JOB_ID, intent);
                    } catch (ClassNotFoundException ignore) {
                    }
                }
            }
        }
    }
}
