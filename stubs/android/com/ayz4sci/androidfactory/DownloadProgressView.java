/*
 * Stand-in for the download progress view library, which no registry serves: a progress bar and
 * a line of text that follow one DownloadManager row, with only what this app calls. It polls the
 * row and tells its listener once: successful, failed with DownloadManager's reason, or cancelled
 * when the row is gone.
 */
package com.ayz4sci.androidfactory;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadProgressView extends LinearLayout {

    public interface DownloadStatusListener {
        void downloadFailed(int reason);

        void downloadSuccessful();

        void downloadCancelled();
    }

    private static final long POLL_MILLIS = 500;

    private final ProgressBar progressBar;
    private final TextView percentage;
    private final TextView sizes;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long downloadId = -1;
    private DownloadStatusListener listener;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        percentage = new TextView(context);
        addView(percentage);
        sizes = new TextView(context);
        addView(sizes);
        setVisibility(GONE);
    }

    public void setPercentageColor(int color) {
        percentage.setTextColor(color);
    }

    public void setTotalSizeColor(int color) {
        sizes.setTextColor(color);
    }

    public void setDownloadedSizeColor(int color) {
        sizes.setLinkTextColor(color);
    }

    /** Follows the download with that id and reports its end to the listener. */
    public void show(long downloadId, DownloadStatusListener listener) {
        this.downloadId = downloadId;
        this.listener = listener;
        setVisibility(VISIBLE);
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    finish();
                    listener.downloadCancelled();
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    finish();
                    listener.downloadSuccessful();
                } else if (status == DownloadManager.STATUS_FAILED) {
                    finish();
                    listener.downloadFailed(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                } else {
                    long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    progressBar.setProgress(percent);
                    percentage.setText(percent + "%");
                    sizes.setText(done / 1024 + " / " + Math.max(total, 0) / 1024 + " KB");
                    handler.postDelayed(this, POLL_MILLIS);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    };

    private void finish() {
        handler.removeCallbacks(poll);
        setVisibility(GONE);
    }
}
