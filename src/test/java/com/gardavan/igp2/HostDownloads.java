/*
 * Serves DownloadManager queries for tests that name it in @Config shadows. For each queried id
 * that still has an enqueued request, it builds one cursor row from that request's shadow state.
 * The reason column comes from a static map that a test fills before it reports a paused or failed
 * download.
 */
package com.gardavan.igp2;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The download host as a device shows it to the app: Robolectric's DownloadManager answers every
 * column but the status as 0; this one also answers the reason, the sizes and the destination.
 */
@Implements(DownloadManager.class)
public class HostDownloads extends ShadowDownloadManager {

    /** The reason DownloadManager gives with a paused or failed download, by id. */
    public static final Map<Long, Integer> reasons = new HashMap<Long, Integer>();

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_LOCAL_URI});
        // The ids come from the query's shadow. An id with no request, such as one already
        // removed, is skipped, so a query about it returns an empty cursor rather than failing.
        for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
            DownloadManager.Request request = getRequest(id);
            if (request == null)
                continue;
            ShadowRequest shadow = Shadow.extract(request);
            Integer reason = reasons.get(id);
            // A missing reason reads as 0. A total size of 0 is given as -1, the value
            // DownloadManager reports when the size is unknown.
            cursor.addRow(new Object[]{id, shadow.getStatus(), reason == null ? 0 : reason, shadow.getBytesSoFar(),
                    shadow.getTotalSize() == 0 ? -1 : shadow.getTotalSize(), String.valueOf(shadow.getDestination())});
        }
        return cursor;
    }
}
