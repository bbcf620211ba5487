/*
 * Tracks one package-screen download at a time. downloadFile records the group and tab, writes a
 * row with status '1' and enqueues the request, keeping its id. The caller polls
 * Check_Download_Status with getDownloadId and, on success, calls encryptionFile, which moves the
 * file into the split, encrypted store and sets status '2'. removeDownload cancels instead, and
 * updateFile clears a stored copy before downloading again. A new download replaces group and
 * downloadId, so the other methods act on the latest one.
 */
package com.gardavan.igp2;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.gardavan.igp2.activities.Package_Activity;
import com.gardavan.igp2.activities.ReadmoreActivityx;
import com.gardavan.igp2.retrofit.model.M_Group;

import java.io.File;

/**
 * Downloads of the package screen, one at a time, through DownloadManager. A finished download is
 * stored the way ReadmoreActivityx stores one: copied into G.FOLDER tmp/, split, its part list
 * encrypted into the DownloadManager table and marked under "IGP PDF/".
 *
 * A stored document has an update when the last_update that Master keeps from the server is newer
 * than the time this device stored it (kept per document id; one stored from the item screen
 * counts as stored at time 0).
 */
public class ListManager {

    public DownloadManager downloadManager;
    private long downloadId;
    private M_Group group;
    private String tabSelected = "";

    public ListManager(Context context, Package_Activity packageActivity) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void downloadFile(String url, String title, String desc, M_Group group, String tab) {
        this.group = group;
        tabSelected = tab;
        // Removes any earlier row for this document first, so each appid has one row. Status '1'
        // marks it as downloading until encryptionFile sets '2'.
        G.myDB.execSQL("DELETE FROM `DownloadManager` WHERE `appid`=?", new Object[]{group.id});
        G.myDB.execSQL("INSERT INTO `DownloadManager` (`title`,`image`,`file`,`status`,`appid`,`url`,`cat`,`year`,`sizeOnDisk`,`page_count`,`packageName`,`typeFile`,`Description`) VALUES (?,?,?,'1',?,'url',?,?,?,'0',?,'1',?)",
                new Object[]{title, group.image, group.pdfName, group.id, group.cat, group.date, group.sizePDF, group.packageName, desc});
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(desc);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // Saved to /tmp/ on external storage, outside G.FOLDER; encryptionFile reads it from there
        // by pdfName.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/tmp/", group.pdfName)));
        downloadId = downloadManager.enqueue(request);
    }

    /** Drops the stored copy of the document and downloads it again. */
    public void updateFile(M_Group group, String tab) {
        // deleteStored needs the old row's part list, so it runs before downloadFile replaces the
        // row.
        deleteStored(group.id);
        downloadFile(G.PDF_PATH + group.pdfName, group.title, group.desc, group, tab);
    }

    public boolean checkFile(String pdfName) {
        // Only status '2' counts, so a document still downloading or never stored gives false.
        Cursor cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `status`='2' AND `file`=?", new String[]{pdfName});
        boolean stored = cursor.getCount() > 0;
        cursor.close();
        return stored;
    }

    public boolean checkUpdate(String id, String pdfName) {
        // Both values are seconds, since stored_ ids are written from currentTimeMillis()/1000.
        // For example, last_update 1700 against stored_5 of 1600 means an update. A document never
        // stored here reads 0, so any positive last_update counts.
        return checkFile(pdfName) && G.prefs.getLong("last_update", 0) > G.prefs.getLong("stored_" + id, 0);
    }

    /** Stores the finished download, then runs done on the main thread. */
    public void encryptionFile(final Runnable done) {
        // Captures group now, so a downloadFile started while the thread runs does not change what
        // this thread stores.
        final M_Group stored = group;
        // Bound to the calling thread's looper, so this must be called from a looper thread such
        // as the main one; done is posted there.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File source = new File(Environment.getExternalStorageDirectory() + "/tmp/" + stored.pdfName);
                    ReadmoreActivityx.copyFile(source, new File(G.FOLDER + "tmp/" + stored.pdfName));
                    source.delete();
                    // split_file deletes the whole copy, leaving only the parts in tmp/.
                    String parts = Joiner_Spliter_Files.getInstance(G.context).split_file(G.FOLDER + "tmp/", stored.pdfName);
                    // deleteStored decrypts with the same arguments. Both places must change
                    // together, or stored part lists can no longer be read.
                    String sha1 = Encryption.getDefault("Key", "Salt", new byte[16]).encryptOrNull(parts);
                    G.myDB.execSQL("UPDATE `DownloadManager` SET `status`='2', `sha1Feild`=? WHERE `appid`=?", new Object[]{sha1, stored.id});
                    // Creates a directory at the path SpecifiyFolder returns for a split file,
                    // which marks the document as stored; mkdirs also creates "IGP PDF/" when it
                    // is missing.
                    new File(G.FOLDER + "IGP PDF/" + stored.pdfName).mkdirs();
                    G.prefs.edit().putLong("stored_" + stored.id, System.currentTimeMillis() / 1000).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // done runs whether or not the steps above succeeded; after a failure the row
                // keeps whatever status it had reached.
                handler.post(done);
            }
        }).start();
    }

    /** The download's state as the package screen reads it; null when DownloadManager has no such row. */
    public String Check_Download_Status(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null)
            return null;
        try {
            // No row, for example after removeDownload, gives null.
            if (!cursor.moveToFirst())
                return null;
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                    return "STATUS_RUNNING";
                case DownloadManager.STATUS_SUCCESSFUL:
                    return "STATUS_SUCCESSFUL";
                case DownloadManager.STATUS_PENDING:
                    return "STATUS_PENDING";
                case DownloadManager.STATUS_PAUSED:
                    // The reason is appended with no separator, as in
                    // "STATUS_PAUSEDPAUSED_WAITING_FOR_NETWORK"; failures read the same way, as in
                    // "STATUS_FAILEDERROR_INSUFFICIENT_SPACE".
                    return "STATUS_PAUSED" + pausedReason(reason);
                case DownloadManager.STATUS_FAILED:
                    return "STATUS_FAILED" + failedReason(reason);
                default:
                    return null;
            }
        } finally {
            cursor.close();
        }
    }

    private static String pausedReason(int reason) {
        switch (reason) {
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                return "PAUSED_QUEUED_FOR_WIFI";
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                return "PAUSED_WAITING_FOR_NETWORK";
            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                return "PAUSED_WAITING_TO_RETRY";
            default:
                return "PAUSED_UNKNOWN";
        }
    }

    private static String failedReason(int reason) {
        switch (reason) {
            case DownloadManager.ERROR_CANNOT_RESUME:
                return "ERROR_CANNOT_RESUME";
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                return "ERROR_DEVICE_NOT_FOUND";
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                return "ERROR_FILE_ALREADY_EXISTS";
            case DownloadManager.ERROR_FILE_ERROR:
                return "ERROR_FILE_ERROR";
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                return "ERROR_HTTP_DATA_ERROR";
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                return "ERROR_INSUFFICIENT_SPACE";
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                return "ERROR_TOO_MANY_REDIRECTS";
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                return "ERROR_UNHANDLED_HTTP_CODE";
            default:
                return "ERROR_UNKNOWN";
        }
    }

    public long getDownloadId() {
        return downloadId;
    }

    /** Stops the download and forgets the unfinished document. */
    public void removeDownload(long id) {
        downloadManager.remove(id);
        // Only an unfinished row is deleted, so a stored document stays listed; group is the one
        // last passed to downloadFile.
        if (group != null)
            G.myDB.execSQL("DELETE FROM `DownloadManager` WHERE `appid`=? AND `status`!='2'", new Object[]{group.id});
    }

    public String getTabSelected() {
        return tabSelected;
    }

    private void deleteStored(String id) {
        Cursor cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `appid`=?", new String[]{id});
        Joiner_Spliter_Files files = Joiner_Spliter_Files.getInstance(G.context);
        while (cursor.moveToNext()) {
            // A row never stored has no sha1Feild, so decryption gives null and only the marker is
            // deleted.
            String list = Encryption.getDefault("Key", "Salt", new byte[16]).decryptOrNull(cursor.getString(cursor.getColumnIndex("sha1Feild")));
            if (list != null)
                for (String part : list.split(","))
                    files.delete_file(G.FOLDER + "tmp/", part);
            // The marker under IGP PDF/ is an empty directory, which File.delete can remove.
            files.delete_file(G.FOLDER + "IGP PDF/", cursor.getString(cursor.getColumnIndex("file")));
        }
        cursor.close();
        // Rows go last, after their files, because the part list lives in the row.
        G.myDB.execSQL("DELETE FROM `DownloadManager` WHERE `appid`=?", new Object[]{id});
    }
}
