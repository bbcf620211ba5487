/*
 * Tests the item screen ReadmoreActivityx and the screens that read what it stores. The item
 * helper builds a launch intent whose file extension follows the id. The download helper clicks
 * the download button, has AppRun.hostDownload complete G.downloadID, and then waits through
 * stored. Tests check the DownloadManager row for the item's appid and the part files under
 * G.FOLDER + "tmp/". They then open, delete or fail downloads, and check the offline-study,
 * details and downloads screens against the same table.
 */
package com.gardavan.igp2;

import static com.gardavan.igp2.AppRun.server;
import static com.gardavan.igp2.AppRun.settle;
import static com.gardavan.igp2.AppRun.start;
import static com.gardavan.igp2.AppRun.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gardavan.igp2.activities.ActivityPDF2;
import com.gardavan.igp2.activities.Detail_Pdf;
import com.gardavan.igp2.activities.ReadmoreActivityx;
import com.gardavan.igp2.activities.StudyOfflinex;
import com.gardavan.igp2.activities.VID;
import com.quinny898.library.persistentsearch.SearchBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

/** Download, store split and encrypted, open, delete; offline study; details and history. */
@RunWith(RobolectricTestRunner.class)
public class ReadJobsTest {

    @Before
    public void up() {
        server();
    }

    /**
     * The extension follows the numeric id: 106 or below gives ".mp4", 119 or above gives ".apk",
     * and anything between gives ".pdf". For example, 101 gives doc101.mp4, 107 gives doc107.pdf
     * and 124 gives doc124.apk. sizePDF is 1572864 bytes, which is 1.5 × 1048576, so screens show
     * "1.5 MB". packageName is what the uninstall check expects.
     */
    private static Intent item(String id, String typeFile) {
        Bundle bundle = new Bundle();
        bundle.putString("ID", id);
        bundle.putString("title", "کتاب آریتمی قلبی");
        bundle.putString("image", "cover1.png");
        int n = Integer.parseInt(id);
        bundle.putString("fileName", "doc" + id + (n <= 106 ? ".mp4" : n >= 119 ? ".apk" : ".pdf"));
        bundle.putString("cat", "قلب و عروق");
        bundle.putString("date", "1403/01/15");
        bundle.putString("typeFile", typeFile);
        bundle.putString("desc", "کتاب درباره آریتمی قلبی. این متن خلاصه ای از محتوای کتاب است.");
        bundle.putString("sizePDF", "1572864");
        bundle.putString("packageName", "com.example.doc" + id);
        return new Intent(RuntimeEnvironment.getApplication(), ReadmoreActivityx.class).putExtra("Bundle", bundle);
    }

    private static String button(ReadmoreActivityx screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The cursor is positioned on the first row and is not closed. A missing row gives getCount 0,
     * which the delete and failure tests check.
     */
    private static Cursor row(String id) {
        Cursor cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `appid`=?", new String[]{id});
        cursor.moveToFirst();
        return cursor;
    }

    /** Downloads the item through its screen, the host playing DownloadManager; returns the bytes served. */
    private static byte[] download(ReadmoreActivityx screen) {
        screen.findViewById(R.id.txt_download_pdf).performClick();
        // G.downloadID is read only after the click, because the click enqueues the download and
        // sets that id.
        byte[] bytes = AppRun.hostDownload(G.downloadID, DownloadManager.STATUS_SUCCESSFUL);
        stored(screen);
        return bytes;
    }

    /** Waits until the screen offers the stored item and the store has finished (G.count back to 0). */
    private static void stored(ReadmoreActivityx screen) {
        // Either of the screen's two labels for a stored item is accepted, because installable
        // files get a different label than viewable ones.
        until(() -> G.count == 0 && (button(screen, R.id.txt_download_pdf).equals("مشاهده") || button(screen, R.id.txt_download_pdf).equals("نصب")));
    }

    @Test
    public void aDownloadIsStoredSplitAndEncryptedAndOpensAsTheSameBytes() throws Exception {
        ReadmoreActivityx screen = start(ReadmoreActivityx.class, item("107", "1"));
        assertEquals("1.5 MB", button(screen, R.id.txt_size_pdf_readmore));
        screen.findViewById(R.id.txt_download_pdf).performClick();
        // The wait lets the click's work run, so the label checked next is the one shown while the
        // download is still pending on the host.
        settle(1100);
        assertEquals("در حال دانلود", button(screen, R.id.txt_download_pdf));
        byte[] served = AppRun.hostDownload(G.downloadID, DownloadManager.STATUS_SUCCESSFUL);
        // the store keeps the main thread free: no turn of its looper takes a second
        long longest = 0;
        while (G.count != 0 || !button(screen, R.id.txt_download_pdf).equals("مشاهده")) {
            long start = System.nanoTime();
            settle(20);
            longest = Math.max(longest, (System.nanoTime() - start) / 1000000);
        }
        assertTrue(longest + " ms", longest < 1000);

        Cursor row = row("107");
        assertEquals("2", row.getString(row.getColumnIndex("status")));
        String parts = Encryption.getDefault("Key", "Salt", new byte[16]).decryptOrNull(row.getString(row.getColumnIndex("sha1Feild")));
        assertEquals("doc107.pdf.0.part", parts);
        assertTrue(new File(G.FOLDER + "tmp/doc107.pdf.0.part").isFile());
        // Only the part file stays in tmp. The whole downloaded file is gone after splitting.
        assertFalse(new File(G.FOLDER + "tmp/doc107.pdf").exists());

        screen.findViewById(R.id.txt_download_pdf).performClick();
        Intent open = AppRun.nextStarted(screen);
        assertEquals(ActivityPDF2.class.getName(), open.getComponent().getClassName());
        // Opening joins the parts into the file named by the pdfname extra. Its bytes must equal
        // what the host served.
        assertArrayEquals(served, Files.readAllBytes(new File(G.FOLDER + "tmp/" + open.getStringExtra("pdfname")).toPath()));

        screen.findViewById(R.id.txt_delete_pdf).performClick();
        // Deleting removes the row and the part file, and puts back the label shown before
        // download.
        assertEquals(0, row("107").getCount());
        assertFalse(new File(G.FOLDER + "tmp/doc107.pdf.0.part").exists());
        assertEquals("دریافت", button(screen, R.id.txt_download_pdf));
    }

    @Test
    public void splitAndJoinKeepEveryByteOfALargeFile() throws Exception {
        // 600 KiB of seeded random bytes split into three parts, named with indexes 0 to 2.
        // join_files rebuilds "big.pdf" byte for byte from that comma-separated list.
        byte[] data = new byte[600 * 1024];
        new java.util.Random(7).nextBytes(data);
        File dir = Files.createTempDirectory("parts").toFile();
        Files.write(new File(dir, "big.pdf").toPath(), data);
        Joiner_Spliter_Files files = Joiner_Spliter_Files.getInstance(RuntimeEnvironment.getApplication());
        // The folder is passed ending in a slash, the same form as G.FOLDER + "tmp/" elsewhere.
        String list = files.split_file(dir.getPath() + "/", "big.pdf");
        assertEquals("big.pdf.0.part,big.pdf.1.part,big.pdf.2.part", list);
        assertEquals("big.pdf", files.join_files(dir.getPath() + "/", list));
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "big.pdf").toPath()));
    }

    @Test
    public void eachTypeOpensInItsOwnWay() {
        // Every media source reports a 1000 ms duration with no preparation delay, so VID can
        // start its player here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ReadmoreActivityx video = start(ReadmoreActivityx.class, item("101", "2"));
        download(video);
        video.findViewById(R.id.txt_download_pdf).performClick();
        Intent play = AppRun.nextStarted(video);
        assertEquals(VID.class.getName(), play.getComponent().getClassName());
        assertEquals(G.vFOLDER + ".catch/.v/.s/doc101.mp4", play.getStringExtra("path"));
        start(VID.class, play);

        ReadmoreActivityx book = start(ReadmoreActivityx.class, item("112", "3"));
        download(book);
        book.findViewById(R.id.txt_download_pdf).performClick();
        Intent view = AppRun.nextStarted(book);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The PDF is handed to other apps as a content URI with the application/pdf type.
        assertEquals("content", view.getData().getScheme());
        assertEquals("application/pdf", view.getType());

        ReadmoreActivityx app = start(ReadmoreActivityx.class, item("124", "5"));
        download(app);
        app.findViewById(R.id.txt_download_pdf).performClick();
        Intent install = AppRun.nextStarted(app);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // once installed, deleting the app asks to uninstall its package
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.example.doc124";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        app.findViewById(R.id.txt_delete_pdf).performClick();
        Intent uninstall = AppRun.nextStarted(app);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.doc124", uninstall.getDataString());

        // a file no installed app opens is told, not a crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ReadmoreActivityx guideline = start(ReadmoreActivityx.class, item("117", "4"));
        download(guideline);
        assertEquals("برنامه ای  برای خواندن فایل های پی دی اف یافت نشد. ", AppRun.toastOf(() -> guideline.findViewById(R.id.txt_download_pdf).performClick()));
    }

    @Test
    public void cancelledAndFailedDownloadsLeaveNoRowAndAnUnsafeNameIsRefused() {
        ReadmoreActivityx failed = start(ReadmoreActivityx.class, item("108", "1"));
        failed.findViewById(R.id.txt_download_pdf).performClick();
        AppRun.hostDownload(G.downloadID, DownloadManager.STATUS_FAILED);
        // A failed download removes its row, and the button label goes back to its pre-download
        // text.
        until(() -> row("108").getCount() == 0);
        assertEquals("دریافت", button(failed, R.id.txt_download_pdf));

        ReadmoreActivityx cancelled = start(ReadmoreActivityx.class, item("109", "1"));
        cancelled.findViewById(R.id.txt_download_pdf).performClick();
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Removing the request from the manager also leads the app to delete the item's row.
        manager.remove(G.downloadID);
        until(() -> row("109").getCount() == 0);

        Intent unsafe = item("110", "1");
        // A file name with ".." segments is refused before any work: no row is written and
        // G.downloadID keeps its earlier value.
        unsafe.getBundleExtra("Bundle").putString("fileName", "../../evil.pdf");
        ReadmoreActivityx refused = start(ReadmoreActivityx.class, unsafe);
        long before = G.downloadID;
        refused.findViewById(R.id.txt_download_pdf).performClick();
        assertEquals(0, row("110").getCount());
        assertEquals(before, G.downloadID);
    }

    @Test
    public void aStoredPdfReachesTheViewerWhichEndsInItsErrorPathHere() throws Exception {
        new File(G.FOLDER + "tmp").mkdirs();
        // The server's doc107.pdf is copied into tmp under the name the viewer is given in its
        // pdfname extra.
        Files.write(new File(G.FOLDER + "tmp/shown.pdf").toPath(), AppRun.read(new java.net.URL(G.PDF_PATH + "doc107.pdf").openStream()));
        ActivityPDF2 viewer = start(ActivityPDF2.class, new Intent().putExtra("pdfname", "shown.pdf"));
        until(viewer::isFinishing);
    }

    @Test
    public void offlineStudyListsTheStoredItemsOfATypeAndSearchesThem() {
        download(start(ReadmoreActivityx.class, item("107", "1")));
        download(start(ReadmoreActivityx.class, item("113", "1")));
        // Only item 113's title contains the search term, so the search narrows the two stored
        // items to one.
        G.myDB.execSQL("UPDATE `DownloadManager` SET `title`='گایدلاین فشار خون' WHERE `appid`='113'");
        StudyOfflinex study = start(StudyOfflinex.class, new Intent().putExtra("type", "1"));
        RecyclerView list = study.findViewById(R.id.rv_tab);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        SearchBox box = study.findViewById(R.id.searchbox);
        box.populateEditText("فشار");
        // The suggestions list is taken as the SearchBox's second child.
        android.widget.ListView suggestions = (android.widget.ListView) ((android.view.ViewGroup) box).getChildAt(1);
        until(() -> suggestions.getCount() == 1);
        shadowOf(suggestions).performItemClick(0);
        until(() -> list.getAdapter().getItemCount() == 1);

        // A term that matches nothing shows retrybtn_nodata instead of an empty list.
        box.populateEditText("هیچ");
        until(() -> study.findViewById(R.id.retrybtn_nodata).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void detailsShowTheBundleAndDownloadsListTheRecords() {
        // The details screen reads the same bundle the item screen gets, so the same intent is
        // reused with only its target class changed.
        Intent details = item("107", "1").setClass(RuntimeEnvironment.getApplication(), Detail_Pdf.class);
        Detail_Pdf screen = start(Detail_Pdf.class, details);
        assertEquals("کتاب آریتمی قلبی", ((TextView) screen.findViewById(R.id.txt_title_readmore)).getText().toString());
        assertEquals("1.5 MB", ((TextView) screen.findViewById(R.id.txt_size_pdf_readmore)).getText().toString());

        download(start(ReadmoreActivityx.class, item("107", "1")));
        Downloads downloads = start(Downloads.class, null);
        RecyclerView list = downloads.findViewById(R.id.rv);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }
}
