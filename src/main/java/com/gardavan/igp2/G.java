/*
 * Application subclass that fills shared static state in onCreate: the application context, a
 * main-thread Handler, one preferences file with a shared editor, a device id, the server and
 * storage paths, and a font. Screens and helpers then read these statics directly, so they must be
 * set before any of them run. The static helpers Toast, isInternetAvailable and loadImage all
 * depend on context. The mutable statics, such as the download flags and runnables, are read and
 * written by every screen alike.
 */
package com.gardavan.igp2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zaltelio.service.Zaltelio;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application and the globals every screen shares. onCreate sets what activities read in
 * their field initialisers, before any activity is made.
 */
public class G extends Application {

    /**
     * The application context, held for the process lifetime, so the helpers below need no
     * activity.
     */
    public static Context context;
    public static Activity activity;
    public static Activity currentActivity;
    public static Handler handler;
    public static SharedPreferences prefs;
    public static SharedPreferences preferencesSetting;
    public static SharedPreferences.Editor pEditor;
    public static String android_id;

    public static String SERVER;
    public static String PDF_PATH;
    public static String IMAGE_PATH;
    public static String IMAGE_PATH_Slider;
    public static String IMG_SC_PATH;
    public static String IMG_ICON_PATH;
    public static String FOLDER;
    public static String vFOLDER;
    public static String FolderAddress;
    public static String vFolderAddress;

    /**
     * Not set in this class; ListManager queries it, so it must be open by the time those queries
     * run.
     */
    public static SQLiteDatabase myDB;
    public static Typeface typeFace;
    public static Typeface typeFace2;

    public static boolean result;
    public static int cellPosition = -1;
    public static int id_parent;
    public static int id_parent_book;
    public static int id_parent_guideonline;
    public static int Position;
    public static int recentItem;
    public static Runnable freeRunnable;
    public static Runnable guideRunnable;
    public static Runnable bookRunnable;
    public static Runnable videoRunnable;
    public static String strRunnable = "";
    public static Runnable runnablePackage;
    public static Runnable Control_LogOut;

    public static String file_name2;
    public static String oldFile = "";
    public static String keepFileName = "";
    public static boolean isDownloading;
    public static boolean downloading;
    public static long downloadID;
    public static int currentDownlaodID;
    public static int count;
    public static boolean doDelete;
    public static int pageNumber;
    public static View ProgressBar;

    public static String username = "";
    public static String USERNAME = "";
    public static String FP = "";
    public static String chUser = "";
    public static String fullname = "";
    public static int APP_VERSION = BuildConfig.VERSION_CODE;
    public static boolean showPDLogo = true;
    public static boolean isCorrectSearch;

    public static JSONParser jsonSlide;
    public static JSONObject SlidesJson;
    public static JSONArray dataSlide;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Made on the main thread, since Application.onCreate runs there, so posts to it run on
        // the UI thread.
        handler = new Handler();
        // one file: the login that preferencesSetting keeps is also read through prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesSetting = prefs;
        // One editor shared by all callers; whoever commits it also writes the other callers'
        // pending changes.
        pEditor = preferencesSetting.edit();

        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null. The fallback reuses a saved device_id, or makes the first 16 of
        // the 32 hex digits of a dash-free UUID, and saves it so later launches keep the same id.
        if (android_id == null) {
            android_id = prefs.getString("device_id", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            prefs.edit().putString("device_id", android_id).apply();
        }

        SERVER = getString(R.string.server);
        // Each path is SERVER followed directly by a folder name, so the server string must end
        // with a slash.
        PDF_PATH = SERVER + "files/";
        IMAGE_PATH = SERVER + "images/";
        IMAGE_PATH_Slider = SERVER + "slides/";
        IMG_SC_PATH = SERVER + "screenshots/";
        IMG_ICON_PATH = SERVER + "icons/";

        // Both roots sit on external storage. FOLDER and vFOLDER end in a slash, so names are
        // appended straight to them, as SpecifiyFolder does.
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        FOLDER = storage + "/IGP/";
        FolderAddress = FOLDER + ".data";
        vFOLDER = storage + "/IGPV/";
        vFolderAddress = vFOLDER + ".catch/.v/.s";

        typeFace2 = Typeface.createFromAsset(getAssets(), "fonts/farsi.ttf");

        new Zaltelio.Builder(this).setApiKey(getString(R.string.zaltelio_api_key)).build();
    }

    public static void Toast(final String text) {
        // Posts to the main looper so a worker thread can call it; the toast is shown with the
        // application context.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // BigInteger with signum 1 reads the 16 digest bytes as non-negative, and %032x
            // restores leading zeros. For example, a digest starting with 0x0a still gives 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Latin digits to Persian digits; other characters stay. */
    public static String farsiNumeric(String text) {
        if (text == null)
            return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = (char) ('\u06f0' + chars[i] - '0');
        return new String(chars);
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when an active network reports itself connected; it says nothing of whether
        // SERVER answers.
        return info != null && info.isConnected();
    }

    /** Loads path + name into the view; offline takes the image from Picasso's cache only. */
    public static void loadImage(String path, String name, ImageView imageView, boolean offline) {
        // A missing name loads nothing and leaves whatever the view already shows.
        if (name == null || name.length() == 0)
            return;
        RequestCreator request = Picasso.with(context).load(path + name);
        if (offline)
            request.networkPolicy(NetworkPolicy.OFFLINE);
        request.into(imageView);
    }

    public static String getDeviceId_2() {
        return android_id;
    }

    /**
     * The local file of a downloaded item. Types 3 and 4 are kept whole in tmp/ under their name;
     * every other type, and a 3 or 4 still split, is marked by its entry under "IGP PDF/".
     */
    public static File SpecifiyFolder(String typeFile, String fileName, boolean split) throws FileNotFoundException {
        if (fileName == null)
            throw new FileNotFoundException("no file name");
        // For example, type "3" with split false gives FOLDER/tmp/name. Type "3" with split true,
        // or type "1", gives FOLDER/IGP PDF/name, the path where ListManager.encryptionFile
        // creates its marker directory.
        if (("3".equals(typeFile) || "4".equals(typeFile)) && !split)
            return new File(FOLDER + "tmp/" + fileName);
        return new File(FOLDER + "IGP PDF/" + fileName);
    }
}
