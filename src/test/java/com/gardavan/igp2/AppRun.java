/*
 * Helpers that run the app under Robolectric against the local stub: they start activities, post
 * to the stub directly, and move time forward on both the main looper and real threads. Waiting
 * always goes through settle, so network threads get real time while the main looper's clock
 * advances with it; until and nextStarted are built on settle, and toastOf, row and hostDownload
 * are built on those. All of them turn a failure into an AssertionError, which fails the calling
 * test.
 */
package com.gardavan.igp2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.gardavan.igp2.activities.MainActivity;

import stub.StubServer;

/** Runs the app as its host would: the stub server up, activities started from their intents. */
public class AppRun {

    /**
     * Counter shared by every test in the run, so a number is never issued twice.
     */
    private static int numbers;

    /** A mobile number no test has used yet. */
    public static synchronized String newNumber() {
        // Pads the counter to seven digits after the prefix: the first call returns 09120000001
        // and the second 09120000002.
        return String.format("0912%07d", ++numbers);
    }

    /** Signs the number up and activates it at the stub, as its owner would; its password is md5(pass). */
    public static String account(String pass) {
        String number = newNumber();
        // Signs up with the md5 of the password and device id "other", then activates the account
        // with the code the stub recorded for it.
        post("db_signUp.php", "user=" + number + "&pass=" + G.md5(pass) + "&Current_deviceID=other");
        post("db_active_account.php", "user=" + number + "&again=0&active_code=" + server().smsFor(number));
        return number;
    }

    public static String post(String path, String form) {
        try {
            // Goes straight to the stub's port, without G.SERVER, so a test that has pointed the
            // app elsewhere can still set up state.
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + StubServer.PORT + "/" + path).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
            // The \A delimiter makes a single next() read the whole body; an empty body gives "".
            java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return in.hasNext() ? in.next() : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static StubServer server() {
        try {
            // Any failure to start the stub fails the calling test at once.
            return StubServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's threads and the main looper, with its clock, run for about that long. */
    public static void settle(long millis) {
        // Runs at least one step even for 0 ms; each step advances the main looper's clock by 20
        // ms and then sleeps 20 ms of real time so background threads can make progress.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        // A last idle runs any main-thread tasks that background threads posted during the final
        // sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds();
    }

    /** Settles until the condition holds; fails after ten seconds. */
    public static void until(Condition condition) {
        // The ten-second limit is wall-clock time, checked before each 50 ms settle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            settle(50);
        }
    }

    /** Settles until the activity asks for another one, and returns that intent. */
    public static Intent nextStarted(final Activity from) {
        until(new Condition() {
            @Override
            public boolean holds() {
                // peek leaves the intent in place; the get that follows removes it, so the next
                // call waits for a newer start.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The main screen past its tutorial, on that tab, with the tab's fragment shown and loaded. */
    public static MainActivity mainAt(int tab) {
        android.content.SharedPreferences.Editor prefs = android.preference.PreferenceManager
                .getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit();
        // Marks steps 1 to 7 as done, so the tutorial screens do not cover the tab.
        for (int step = 1; step <= 7; step++)
            prefs.putInt("step" + step, 1);
        prefs.commit();
        // Passes fraNum 6 when the tab is 7, and 7 otherwise, then jumps the pager to the tab
        // without animation.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("fraNum", tab == 7 ? 6 : 7));
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab, false);
        settle(1500);
        return main;
    }

    public static android.support.v4.app.Fragment tab(MainActivity main, int tab) {
        // Fragments added by the pager are found by a tag built from the pager id and the
        // position, in the form android:switcher:<pager id>:<position>.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
    }

    /** The row at that position, scrolled into view. */
    public static View row(final android.support.v7.widget.RecyclerView list, final int position) {
        // A position outside the adapter's range never gets a holder, so until times out.
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The toast that the action leads to. */
    public static String toastOf(Runnable action) {
        // Clearing first stops an older toast from satisfying the wait; an action that shows no
        // toast fails after ten seconds.
        org.robolectric.shadows.ShadowToast.reset();
        action.run();
        until(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Taps the row as a finger would, for lists that listen to touches rather than clicks. */
    public static void tapRow(android.support.v7.widget.RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's left and top are relative to the list, so x and y fall at the row's centre in
        // the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, short enough to count as a tap rather than a
        // long press.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Plays the download host's part for one queued download: fetches its URL, writes the bytes
     * where the request asked, marks it with that status and, when successful, sends the
     * completion broadcast. Returns the bytes.
     */
    public static byte[] hostDownload(long id, int status) {
        android.app.DownloadManager manager = (android.app.DownloadManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request =
                org.robolectric.shadow.api.Shadow.extract(shadowOf(manager).getRequest(id));
        // Stays empty unless the download succeeds.
        byte[] bytes = new byte[0];
        try {
            if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                bytes = read(new java.net.URL(request.getUri().toString()).openStream());
                java.io.File file = new java.io.File(request.getDestination().getPath());
                // Creates any missing directories on the destination path before writing.
                file.getParentFile().mkdirs();
                java.nio.file.Files.write(file.toPath(), bytes);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The status is recorded for every outcome, while the completion broadcast below is sent
        // only on success.
        request.setStatus(status);
        if (status == android.app.DownloadManager.STATUS_SUCCESSFUL)
            org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return bytes;
    }

    public static byte[] read(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops at end of stream, where read returns -1; the buffer is never empty, so read cannot
        // return 0 before then.
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup takes the activity through create, start and resume, and makes it visible.
        return controller.setup().get();
    }

    /** Starts the activity that the given one asked for last; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        // Consumes the recorded intent, so a second call sees the start after it, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null)
            return null;
        try {
            // The class is loaded from the intent's component name, so an intent without a
            // component fails here.
            return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Skips invisible and gone views together with everything beneath them.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Adds a view's own text before visiting its children, so the list follows the depth-first
        // layout order; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
