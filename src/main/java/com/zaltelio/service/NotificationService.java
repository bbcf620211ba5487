/*
 * Turns one push, handed in as an intent extra, into a posted notification. The target is chosen
 * first: a view intent for the open command's URL when that command carries one, otherwise the
 * app's launch intent. That target is wrapped in an activity PendingIntent, which travels as an
 * extra inside a second intent aimed at ClickReportService, and that service PendingIntent becomes
 * the notification's content intent. Both PendingIntents and the notification itself use the
 * push's id, so a later push with the same id replaces both the shown notification and the stored
 * intents.
 */
package com.zaltelio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.zaltelio.service.data.CommandInfo;
import com.zaltelio.service.data.NotificationInfo;

/**
 * Takes the pushes FirebaseService hands on and posts their notification. A click goes through
 * ClickReportService, which reports it and then fires the user's intent: the open command's URL,
 * or else the app itself.
 */
public class NotificationService extends JobIntentService {

    /**
     * Used as both the channel id and its user-visible name.
     */
    private static final String CHANNEL_ID = "zaltelio";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        NotificationInfo info = intent.getParcelableExtra(FirebaseService.KEY_NOTIFICATION);
        // A work intent without the parcelable extra is dropped silently, and no notification is
        // shown.
        if (info == null)
            return;

        Intent userIntent = null;
        CommandInfo open = info.getOpenCommand();
        // All four checks must pass to use the URL: for example, an open-URL command whose
        // arguments lack the URL key falls back to launching the app.
        if (open != null && open.getType() == CommandInfo.TYPE_OPEN_URL && open.getArguments() != null
                && open.getArguments().get(CommandInfo.KEY_URL) != null)
            userIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(open.getArguments().get(CommandInfo.KEY_URL)));
        if (userIntent == null)
            userIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Both targets are started from outside any activity, which requires NEW_TASK.
        userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_IMMUTABLE exists only from API 23, so older releases get just UPDATE_CURRENT, which
        // overwrites the extras of an earlier PendingIntent with the same request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        Intent click = new Intent(this, ClickReportService.class);
        // The push id is the request code, so two pushes with different ids keep separate
        // PendingIntents instead of sharing one.
        click.putExtra("userPendingIntent", PendingIntent.getActivity(this, info.getId(), userIntent, flags));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating the channel on every push is harmless because
        // re-creating an existing channel leaves it in place.
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        // setAutoCancel removes the notification once it is tapped, and the tap reaches
        // ClickReportService, not the user's target directly.
        manager.notify(info.getId(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(info.getTitle())
                .setContentText(info.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(this, info.getId(), click, flags))
                .build());
    }
}
