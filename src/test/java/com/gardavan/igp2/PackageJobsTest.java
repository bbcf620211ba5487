/*
 * Drives the package screen through Robolectric against the stub server, with AppRun.hostDownload
 * ending a download as the device's download host would. Each test sets the login state through
 * G.pEditor and waits for the not-downloaded list to fill. It then taps single rows, download-all
 * or update-all. Results are read from the DownloadManager table in G.myDB, counted by status '2',
 * from the part files under G.FOLDER, and from the host's requests. Conditions that depend on the
 * app's background work are waited for with AppRun.until instead of being asserted at once.
 */
package com.gardavan.igp2;

import static com.gardavan.igp2.AppRun.server;
import static com.gardavan.igp2.AppRun.start;
import static com.gardavan.igp2.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.gardavan.igp2.activities.ChangesNewVersionActivity;
import com.gardavan.igp2.activities.LoginActivity;
import com.gardavan.igp2.activities.MainActivity;
import com.gardavan.igp2.activities.Master;
import com.gardavan.igp2.activities.Package_Activity;
import com.gardavan.igp2.activities.ReadmoreActivityx;
import com.gardavan.igp2.retrofit.model.M_Group;
import com.gardavan.igp2.view.Tab_AllDocument;
import com.gardavan.igp2.view.Tab_NotDownload;
import com.gardavan.igp2.dialog.Dialog_Downloading;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/** The package screen, download one or all, stop, update. */
@RunWith(RobolectricTestRunner.class)
public class PackageJobsTest {

    /** The catalogue's PDFs: six books and six guidelines. */
    static final int DOCUMENTS = 12;

    @Before
    public void up() {
        server();
        // the package screen is opened from a drawer screen, which has opened the app's table
        start(Master.class, null);
    }

    /**
     * Finds list_package inside the pager and waits until its adapter has at least one row.
     * Callers tap row 0 right after this, so the rows must already be bound.
     */
    private static RecyclerView notDownloaded(Package_Activity screen) {
        ViewPager pager = screen.findViewById(R.id.view_pager_package);
        RecyclerView list = pager.findViewById(R.id.list_package);
        until(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Every row action goes through the row's btn_download_or_study. The same button downloads a
     * missing document and opens a stored one.
     */
    private static void tapItem(RecyclerView list, int position) {
        AppRun.row(list, position).findViewById(R.id.btn_download_or_study).performClick();
    }

    /**
     * Uses commit rather than apply so that the login flag and a fresh username from
     * AppRun.newNumber are written before the screen starts and reads them.
     */
    private static Package_Activity loggedIn() {
        G.pEditor.putBoolean("login", true).putString("username", AppRun.newNumber()).commit();
        return start(Package_Activity.class, null);
    }

    /**
     * A row with status '2' is what these tests count as a stored document. For example, the count
     * goes from 0 to 1 after one successful download.
     */
    private static long stored() {
        return android.database.DatabaseUtils.longForQuery(G.myDB, "SELECT COUNT(*) FROM `DownloadManager` WHERE `status`='2'", null);
    }

    /** The appid and file of the one stored document. */
    private static String[] storedRow() {
        android.database.Cursor row = G.myDB.rawQuery("SELECT `appid`, `file` FROM `DownloadManager` WHERE `status`='2'", null);
        row.moveToFirst();
        String[] values = {row.getString(0), row.getString(1)};
        row.close();
        return values;
    }

    @Test
    public void loggedOutATapAsksForLogin() {
        G.pEditor.putBoolean("login", false).commit();
        Package_Activity screen = start(Package_Activity.class, null);
        tapItem(notDownloaded(screen), 0);
        // A logged-out tap finishes the package screen and sends the user to LoginActivity instead
        // of downloading.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oneDocumentDownloadsAndIsStoredSplitAndEncrypted() {
        Package_Activity screen = loggedIn();
        RecyclerView list = notDownloaded(screen);
        assertEquals(DOCUMENTS, list.getAdapter().getItemCount());
        tapItem(list, 0);
        AppRun.hostDownload(screen.listManager.getDownloadId(), DownloadManager.STATUS_SUCCESSFUL);
        // Storing runs after the host reports success, so the test waits for the row and then for
        // the list to drop that document, from 12 rows to 11.
        until(() -> stored() == 1);
        until(() -> list.getAdapter().getItemCount() == DOCUMENTS - 1);

        android.database.Cursor row = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `status`='2'", null);
        row.moveToFirst();
        String file = row.getString(row.getColumnIndex("file"));
        // The sha1Feild column holds the encrypted list of part files. Decrypting it with
        // Encryption.getDefault gives the names, and a small file is stored as a single part, for
        // example "doc107.pdf.0.part".
        String parts = Encryption.getDefault("Key", "Salt", new byte[16]).decryptOrNull(row.getString(row.getColumnIndex("sha1Feild")));
        row.close();
        assertEquals(file + ".0.part", parts);
        assertTrue(new java.io.File(G.FOLDER + "tmp/" + parts).isFile());
        assertTrue(screen.listManager.checkFile(file));
    }

    @Test
    public void downloadAllTakesTheQueueInOrderWithItsCounterAndStopAbandonsIt() {
        Package_Activity screen = loggedIn();
        RecyclerView list = notDownloaded(screen);
        // The button tags carry each row's M_Group, so the expected queue order is read from the
        // list itself.
        String first = ((com.gardavan.igp2.retrofit.model.M_Group) tagOf(list, 0)).pdfName;
        String second = ((com.gardavan.igp2.retrofit.model.M_Group) tagOf(list, 1)).pdfName;
        View all = screen.findViewById(R.id.btn_allDownload);
        all.performClick();
        TextView counter = screen.findViewById(R.id.view_pager_package).findViewById(R.id.txt_downloaded);
        // The counter text differs in format before and after the first completion: "0/12" with no
        // spaces, then "1 / 12" with spaces. Both are asserted exactly.
        assertEquals("0/" + DOCUMENTS, counter.getText().toString());
        // The first enqueued request's destination file name matches the first row's pdfName. This
        // is how the test checks that the queue follows list order.
        assertEquals(first, destination(screen.listManager.getDownloadId()));

        long firstId = screen.listManager.getDownloadId();
        AppRun.hostDownload(firstId, DownloadManager.STATUS_SUCCESSFUL);
        // A new download id means the queue moved on to the second document once the first was
        // stored.
        until(() -> screen.listManager.getDownloadId() != firstId);
        assertEquals("1 / " + DOCUMENTS, counter.getText().toString());
        assertEquals(second, destination(screen.listManager.getDownloadId()));

        // A second click on the download-all button stops the batch. The test waits until the host
        // no longer answers for the running id, meaning that request was removed.
        all.performClick();
        until(() -> screen.listManager.Check_Download_Status(screen.listManager.getDownloadId()) == null);
        // Extra time lets any late callbacks run before checking that only the first document was
        // stored and that the button label is back to its idle text.
        AppRun.settle(500);
        assertEquals(1, stored());
        assertEquals(((TextView) screen.findViewById(R.id.txt_btn_alldownload)).getText().toString(),
                RuntimeEnvironment.getApplication().getString(R.string.allDownloadDocument));
    }

    @Test
    public void aBatchThatEndsLeavesItsTabReadyForSingleTaps() {
        Package_Activity first = loggedIn();
        // This first screen is used only to read the catalogue's M_Group list in its displayed
        // order.
        notDownloaded(first);
        // every document but one was stored before
        List<M_Group> groups = tab(first, Tab_NotDownload.class).m_packageArrayList;
        // Rows 1 to 11 are inserted as stored, so the batch that follows has exactly one document
        // left to fetch.
        for (M_Group group : groups.subList(1, DOCUMENTS))
            G.myDB.execSQL("INSERT INTO `DownloadManager` (`file`, `status`, `appid`) VALUES (?, '2', ?)", new Object[]{group.pdfName, group.id});
        Package_Activity screen = start(Package_Activity.class, null);
        Tab_AllDocument all = tab(screen, Tab_AllDocument.class);
        RecyclerView list = all.findViewById(R.id.listAllDocument);
        // The all-documents tab lists stored and missing documents together, so it shows all 12.
        until(() -> list.getAdapter().getItemCount() == DOCUMENTS);
        all.findViewById(R.id.btn_allDownloadAndUpdate).performClick();
        AppRun.hostDownload(screen.listManager.getDownloadId(), DownloadManager.STATUS_SUCCESSFUL);
        // The test waits for both the twelfth stored row and the screen's downloading flag to
        // clear. The label and tap checks that follow need the batch fully ended.
        until(() -> stored() == DOCUMENTS && !screen.downloading);

        assertEquals(screen.getString(R.string.allDownloadDocument), ((TextView) all.findViewById(R.id.txt_btn_alldownload)).getText().toString());
        // After the batch, a tap on row 0 opens ReadmoreActivityx instead of starting a download
        // or being ignored. This shows the tab's batch state was reset.
        AppRun.row(list, 0).findViewById(R.id.btn_download_or_study).performClick();
        assertEquals(ReadmoreActivityx.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the first pager child of the given view type. A tab that is not among the pager's
     * current children fails the test with the type's name.
     */
    private static <T extends View> T tab(Package_Activity screen, Class<T> type) {
        ViewPager pager = screen.findViewById(R.id.view_pager_package);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (type.isInstance(pager.getChildAt(i)))
                return type.cast(pager.getChildAt(i));
        throw new AssertionError(type.getName());
    }

    private static Object tagOf(RecyclerView list, int position) {
        return AppRun.row(list, position).findViewById(R.id.btn_download_or_study).getTag();
    }

    /**
     * Reads the request that the shadow DownloadManager holds for the id and returns its
     * destination's last path segment, which is the document's file name.
     */
    private static String destination(long id) {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        return request.getDestination().getLastPathSegment();
    }

    @Test
    @Config(shadows = HostDownloads.class)
    public void aFailedOrPausedDownloadAbandonsTheQueue() {
        Package_Activity screen = loggedIn();
        notDownloaded(screen);
        screen.findViewById(R.id.btn_allDownload).performClick();
        long id = screen.listManager.getDownloadId();
        HostDownloads.reasons.put(id, DownloadManager.ERROR_HTTP_DATA_ERROR);
        AppRun.hostDownload(id, DownloadManager.STATUS_FAILED);
        // The status string joins the status name and the reason name with no separator, for
        // example "STATUS_FAILED" followed by "ERROR_HTTP_DATA_ERROR".
        assertEquals("STATUS_FAILEDERROR_HTTP_DATA_ERROR", screen.listManager.Check_Download_Status(id));
        until(() -> screen.findViewById(R.id.layout_download).getVisibility() == View.GONE && !screen.downloading);
        // Once the queue is abandoned, the failed request is removed from the host, so the status
        // becomes null.
        assertNull(screen.listManager.Check_Download_Status(id));
        assertEquals(screen.getString(R.string.allDownloadDocument), ((TextView) screen.findViewById(R.id.txt_btn_alldownload)).getText().toString());

        Package_Activity again = start(Package_Activity.class, null);
        notDownloaded(again);
        again.findViewById(R.id.btn_allDownload).performClick();
        long paused = again.listManager.getDownloadId();
        HostDownloads.reasons.put(paused, DownloadManager.PAUSED_WAITING_FOR_NETWORK);
        AppRun.hostDownload(paused, DownloadManager.STATUS_PAUSED);
        // A paused download is treated like a failed one: its request is removed, and nothing is
        // stored.
        until(() -> again.listManager.Check_Download_Status(paused) == null);
        assertEquals(0, stored());
    }

    @Test
    public void aStoredDocumentIsOfferedAsAnUpdateOnceTheServerListIsNewer() {
        G.pEditor.putBoolean("login", true).putString("username", AppRun.newNumber()).commit();
        // buildActivity is used here instead of start because the test needs the controller to
        // drive pause, stop and destroy.
        ActivityController<Package_Activity> first = Robolectric.buildActivity(Package_Activity.class).setup();
        Package_Activity screen = first.get();
        tapItem(notDownloaded(screen), 0);
        AppRun.hostDownload(screen.listManager.getDownloadId(), DownloadManager.STATUS_SUCCESSFUL);
        until(() -> stored() == 1);
        // a closed screen hears no more downloads
        first.pause().stop().destroy();
        // After destroy, the screen's downloadReceiver must not be among the application's
        // registered receivers. Otherwise a later broadcast could reach a dead screen.
        for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(registered.broadcastReceiver == screen.downloadReceiver);

        // the package list changed after the document was stored
        String[] row = storedRow();
        // Times are in seconds. With now = 1000, the document is marked stored at 900 and the list
        // updated at 990. Since the stored time is older, the document is offered in list_Update.
        long now = System.currentTimeMillis() / 1000;
        G.prefs.edit().putLong("stored_" + row[0], now - 100).putLong("last_update", now - 10).commit();
        ActivityController<Package_Activity> controller = Robolectric.buildActivity(Package_Activity.class).setup();
        Package_Activity again = controller.get();
        RecyclerView offered = again.findViewById(R.id.view_pager_package).findViewById(R.id.list_Update);
        until(() -> offered.getAdapter().getItemCount() == 1);

        // leaving during a download stops it; back on the screen, the next download is handled
        tapItem(notDownloaded(again), 0);
        // The request is marked running so that the pause and resume that follow happen during an
        // active download.
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(manager).getRequest(again.listManager.getDownloadId())))
                .setStatus(DownloadManager.STATUS_RUNNING);
        // Pausing stops the running download. The wait on the downloading flag shows that the
        // resumed screen is free to handle the next download.
        controller.pause().resume();
        until(() -> !again.downloading);

        again.findViewById(R.id.btn_allUpdate).performClick();
        AppRun.hostDownload(again.listManager.getDownloadId(), DownloadManager.STATUS_SUCCESSFUL);
        // Re-downloading through update-all keeps one stored row, and checkUpdate stops reporting
        // that appid and file as needing an update.
        until(() -> stored() == 1 && !again.listManager.checkUpdate(row[0], row[1]));
        until(() -> offered.getChildCount() == 0);
    }

    @Test
    public void theToolbarsUpdateIconShowsForANewerListAndOpensThePackageScreen() {
        // The visible update icon comes with last_update saved to prefs as exactly the asserted
        // value. A click on the icon starts Package_Activity.
        MainActivity main = AppRun.mainAt(7);
        View update = main.findViewById(R.id.updatebtn);
        until(() -> update.getVisibility() == View.VISIBLE);
        assertEquals(1734300000L, G.prefs.getLong("last_update", 0));
        update.performClick();
        assertEquals(Package_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second main screen, opened after the icon was tapped, is checked once settled and has
        // the icon gone.
        MainActivity later = AppRun.mainAt(7);
        AppRun.settle(1000);
        assertEquals(View.GONE, later.findViewById(R.id.updatebtn).getVisibility());
    }

    @Test
    public void changesScreenButtonsAndTheDownloadingDialog() {
        ChangesNewVersionActivity changes = start(ChangesNewVersionActivity.class, null);
        changes.findViewById(R.id.btn_newviersion).performClick();
        Intent opened = shadowOf(changes).getNextStartedActivity();
        assertEquals(Package_Activity.class.getName(), opened.getComponent().getClassName());
        // The new-version button passes the extra "package" with the value "package" to the
        // package screen it opens.
        assertEquals("package", opened.getStringExtra("package"));

        ChangesNewVersionActivity cancel = start(ChangesNewVersionActivity.class, null);
        cancel.findViewById(R.id.btn_cancel).performClick();
        // Cancel names Intro by class name string and finishes the changes screen.
        assertEquals("com.gardavan.igp2.activities.Intro", shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cancel.isFinishing());

        // A package screen opened with that intent goes back to MainActivity when back is pressed.
        Package_Activity fromChanges = start(Package_Activity.class, opened);
        fromChanges.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(fromChanges).getNextStartedActivity().getComponent().getClassName());

        // Showing Dialog_Downloading alone starts no activity.
        Dialog_Downloading dialog = new Dialog_Downloading(fromChanges);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(fromChanges).getNextStartedActivity());
    }
}
