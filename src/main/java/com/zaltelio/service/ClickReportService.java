/*
 * Started when a notification is clicked. It reports a click event, then fires the PendingIntent
 * the caller stored under userPendingIntent. The service passes itself as the Stoppable, so it
 * stops itself once the report request succeeds or fails.
 */
package com.zaltelio.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ClickReportService extends Service implements Stoppable {
    public ClickReportService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Zaltelio zaltelio = Zaltelio.getInstance();
        Helper.requireInitialized(zaltelio);
        // The report runs asynchronously, and its callback calls stop(), which ends this service.
        Helper.reportEvent(this, "click", this);

        // A restarted service may receive a null intent, so the extra is read only when an intent
        // exists.
        PendingIntent userIntent = intent != null ? intent.getParcelableExtra("userPendingIntent") : null;
        try {
            if (userIntent != null)
                userIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void stop() {
        stopSelf();
    }
}
