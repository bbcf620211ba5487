/*
 * Shows one catalogue item passed in an intent bundle and drives its download, storage, opening
 * and deletion, keeping the item's state in a `DownloadManager` table row keyed by appid.
 * DownloadPDF inserts the row and hands the URL to the system DownloadManager, and the progress
 * view reports back through downloadSuccessful, downloadFailed or downloadCancelled on this
 * activity. On success the file is copied from external /tmp into G.FOLDER tmp and the row moves
 * to status '2'. Files of types other than 3 and 4 are then split into parts, and the encrypted
 * list of part names goes into sha1Feild; OpenFileTask later joins them and launches a viewer
 * chosen by type_file. checkBtnStatus reads the row's status ('0', '1' or '2') to set the button
 * labels and handlers, and much state is shared through static fields of G such as file_name2,
 * oldFile, keepFileName, downloading and count.
 */
package com.gardavan.igp2.activities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayz4sci.androidfactory.DownloadProgressView;
import com.gardavan.igp2.Encryption;
import com.gardavan.igp2.G;
import com.gardavan.igp2.Joiner_Spliter_Files;
import com.gardavan.igp2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Also acts as the DownloadStatusListener for downloadProgressView, so the three download
 * callbacks arrive here. Type codes '1' and '6' open in ActivityPDF2, '2' in VID, '3' and '4' in
 * an external viewer app, and '5' is an app package that is run or installed.
 */
public class ReadmoreActivityx extends Master implements DownloadProgressView.DownloadStatusListener {

    /**
     * Binary size units, each 1024 times the one before, so MEGABYTE is 1,048,576 bytes;
     * convertToStringRepresentation uses them as dividers.
     */
    private static final long KILOBYTE = 1024;
    private static final long MEGABYTE = KILOBYTE * 1024;
    private static final long GIGABYTE = MEGABYTE * 1024;
    private static final long TERABYTE = GIGABYTE * 1024;

    TextView titleText;
    TextView downloadButton;
    TextView deleteButton;
    TextView sizeText;
    TextView categoryText;
    TextView pageCountText;
    TextView dateText;
    TextView descriptionText;
    ImageView coverImage;
    ImageView fileTypeImage;
    LinearLayout infoLayout;
    LinearLayout pageCountLayout;
    LinearLayout volumeLayout;
    LinearLayout groupLayout;
    /**
     * Reused by checkBtnStatus and its delete handler; each query replaces the cursor the previous
     * one returned.
     */
    Cursor statusCursor;
    Cursor historyCursor;
    DownloadManager downloadManager;
    /**
     * Id that DownloadManager.enqueue returns for this activity's request. It is also copied into
     * G.downloadID, which the downloading-state delete handler and onResume use instead.
     */
    long downloadId;
    int keyFile;
    RelativeLayout loadingView;
    /**
     * Static, so it outlives this instance; onResume calls show again with the current activity as
     * listener when the label still reads as downloading.
     */
    static DownloadProgressView downloadProgressView;
    Bundle bundle;
    PackageManager packageManager;
    File sourceFile;
    File targetFile;
    String appId;
    String title;
    String image;
    String fileName;
    String description;
    String packageName;
    String category;
    String date;
    String filePath;
    /**
     * Written to the row's sizeOnDisk column by DownloadPDF. getBundle overwrites this initial
     * text with the bundle's sizePDF, which may be null.
     */
    String fileSize = "32323 KB";
    String url;
    String priceType;
    String sizePdf;
    String savedFileName;
    /**
     * Type code re-read from the status-2 row by that branch's delete handler; it is separate from
     * type_file, which comes from the bundle.
     */
    private String typeFile = "";
    int counter = 0;
    /**
     * Created along with the activity, so they post to the main thread. copyHandler brings the
     * post-download work back from the copy thread, and cleanupHandler delays the tmp sweeps.
     */
    Handler copyHandler = new Handler();
    Handler cleanupHandler = new Handler();
    Handler idleHandler = new Handler();
    private String type_file;
    String decryptedList = "";
    private String[] decrypted_array;
    /**
     * Name of the file in G.FOLDER tmp that OpenFileTask.doInBackground prepared and its
     * onPostExecute opens. It keeps its previous value when no row matches.
     */
    String outputFileName = "";
    String defaultName = "a";
    private Joiner_Spliter_Files fileJoiner;
    String pendingText = "";
    /**
     * Item position from the bundle, handed to G.cellPosition when a download succeeds.
     */
    int position = 0;
    /**
     * Set by checkBtnStatus when a type 3/4 row still holds a sha1Feild value longer than 100
     * characters, so that G.SpecifiyFolder is asked about the original file name as a split file.
     */
    String lastFilePath = "";
    boolean splitFile = false;
    /**
     * Rebuilt by each deleteStaleFiles call from the sha1Feild values of type 3/4 rows, joined
     * with '#'. A file whose name appears anywhere in this string survives the sweep.
     */
    String cachedNames = "";

    /**
     * Records the item as a new row, marks it as downloading and enqueues it with the system
     * DownloadManager into external /tmp. A URL in G.file_name2 is downloaded as it stands and
     * saved under its last path segment, while a plain name is appended to G.PDF_PATH. For
     * example, a URL ending in /x/a.pdf becomes filePath and G.oldFile, and G.file_name2 becomes
     * 'a.pdf'.
     */
    private void DownloadPDF(){
        if (G.file_name2 != null) {
            // Only the last path segment of a URL is checked. It must resolve strictly inside both
            // tmp folders, otherwise nothing is recorded or downloaded; a name such as '../a.pdf'
            // stops the method here.
            String[] nameParts = G.file_name2.split("/");
            String requestedName = G.file_name2.contains("http")
                    ? nameParts[nameParts.length - 1] : G.file_name2;
            if (!isInside(Environment.getExternalStorageDirectory() + "/tmp/", requestedName)
                    || !isInside(G.FOLDER + "tmp/", requestedName))
                return;
        }
        // Status starts at '0'. The file column stores G.file_name2 before any URL stripping,
        // which is why OpenFileTask later restores the URL from G.oldFile for its lookup.
        // Apostrophes in the title and description are replaced by a fixed marker.
        G.myDB.execSQL("INSERT INTO `DownloadManager` (`id`,`title`,`image` ,`file` ,`status`, `appid`, `url`,`cat` , `year`, `sizeOnDisk` ,`page_count`, `packageName`  ,`typeFile`,`Description`)VALUES (null, ?,?, ?, '0', ?, 'url',?,?,?,'0',?,?,?)",
                new Object[]{title.replaceAll("'", "48!1"), String.valueOf(image), String.valueOf(G.file_name2), String.valueOf(appId), String.valueOf(category), String.valueOf(date), String.valueOf(fileSize), String.valueOf(packageName), String.valueOf(type_file), description.replaceAll("'", "48!1")});
        // Keeps the value from before the URL stripping below, so the delete and cancel handlers
        // can restore it.
        G.keepFileName = G.file_name2;
        // Called now, then again one second later, after the status '1' update below has run, so
        // the button moves from the queued label to the downloading label.
        checkBtnStatus();
        G.handler.postDelayed(new Runnable() {
            public void run() {
                checkBtnStatus();
            }
        }, 1000);

        // appId must be numeric. Otherwise parseInt throws NumberFormatException after the row is
        // inserted but before anything is enqueued.
        G.currentDownlaodID = Integer.parseInt(appId);

        // A G.oldFile value longer than four characters later tells OpenFileTask that the row is
        // keyed by a URL; the local marker 's' is too short to trigger that.
        if (G.file_name2.contains("http")) {
            filePath = G.file_name2;
            G.oldFile = G.file_name2;
            String[] partsArr = filePath.split("/");
            G.file_name2 = partsArr[partsArr.length - 1];
        } else {
            filePath = G.PDF_PATH + G.file_name2;
            G.oldFile = "s";
        }
        // Updates every row with this appid, so none of them stays in the queued state.
        G.myDB.execSQL("UPDATE `DownloadManager` SET `status`='1' WHERE `appid`=?", new Object[]{String.valueOf(appId)});
        // While this is true, deleteMainFile(false) sweeps do nothing; the copy step in
        // downloadSuccessful clears it again.
        G.downloading = true;
        downloadManager = (DownloadManager) G.context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(filePath));
        downloadProgressView.setPercentageColor(Color.parseColor("#83a61f"));
        downloadProgressView.setTotalSizeColor(Color.parseColor("#83a61f"));
        downloadProgressView.setDownloadedSizeColor(Color.parseColor("#83a61f"));
        downloadProgressView.setBackgroundColor(Color.parseColor("#ffffff"));
        request.setTitle(title);
        try {
            // A description shorter than 40 characters makes substring throw. The exception is
            // caught, and the request then has no description.
            request.setDescription(description.substring(0, 40) + "...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // Saved under external storage /tmp; downloadSuccessful later copies the file from there
        // into G.FOLDER tmp.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/tmp/", G.file_name2)));

        downloadId = downloadManager.enqueue(request);
        G.downloadID = downloadId;
        // Binds the shared progress view to the new id, with this activity as its status listener.
        downloadProgressView.show(G.downloadID, this);
    }

    /**
     * Sets the buttons from the item's rows: status '0' shows the queued label, '1' the
     * downloading label, and '2' with an existing file a view, run or install label. The three
     * queries run in that order, so if rows in several states exist, the last matching branch
     * decides the labels and handlers. Each branch installs its own delete handler. With no row at
     * all, the delete button stays hidden and the download button keeps its current handler.
     */
    private void checkBtnStatus() {
        // Hidden first, so an item without a row shows only the download button.
        deleteButton.setVisibility(View.GONE);
        statusCursor = G.myDB
                .rawQuery(
                        "SELECT * FROM `DownloadManager` WHERE `status`='0' AND `appid`=? ORDER BY `id` ASC LIMIT 1",
                        new String[]{String.valueOf(appId)});
        if (statusCursor.getCount() > 0) {
            downloadButton.setWidth(130);
            downloadButton.setText("در صف دانلود");
            downloadButton.setEnabled(false);
            deleteButton.setVisibility(View.VISIBLE);
            // Removes every row for the item and the queued system download, then restores the
            // download label. The download button keeps whatever click handler it already had.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    G.count = 0;
                    G.myDB.execSQL(
                            "DELETE FROM `DownloadManager` WHERE `appid`=?",
                            new Object[]{String.valueOf(appId)});
                    if (!(type_file.equals("3") || type_file.equals("4")))
                        deleteMainFile(false);
                    downloadButton.setText("دریافت");
                    downloadButton.setEnabled(true);
                    deleteButton.setVisibility(View.GONE);
                    // Uses this activity's downloadId, while the downloading branch below removes
                    // G.downloadID.
                    downloadManager.remove(downloadId);
                    savedFileName = G.keepFileName;
                    filePath = "";
                }
            });
        }

        statusCursor = G.myDB
                .rawQuery(
                        "SELECT * FROM `DownloadManager` WHERE `status`='1' AND `appid`=? ORDER BY `id` ASC LIMIT 1",
                        new String[]{String.valueOf(appId)});
        if (statusCursor.getCount() > 0) {
            downloadButton.setWidth(130);
            downloadButton.setText("در حال دانلود");
            downloadButton.setEnabled(false);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    G.count = 0;
                    // For types 3 and 4, sha1Feild names the file under G.FOLDER tmp, and that
                    // file is deleted first. A missing row or column throws inside the try, and
                    // the row delete below still runs.
                    if (type_file.equals("3") || type_file.equals("4")) {
                        try {
                            String fileReference = "SELECT * FROM `DownloadManager` WHERE  `appid`=? LIMIT 1";
                            Cursor statusCursor = G.myDB.rawQuery(fileReference, new String[]{String.valueOf(appId)});
                            statusCursor.moveToFirst();
                            String sha1 = statusCursor
                                    .getString(statusCursor.getColumnIndex("sha1Feild"));
                            fileJoiner = Joiner_Spliter_Files
                                    .getInstance(G.context);
                            fileJoiner
                                    .delete_file(G.FOLDER + "/" + "tmp/", sha1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    G.myDB.execSQL(
                            "DELETE FROM `DownloadManager` WHERE `appid`=?",
                            new Object[]{String.valueOf(appId)});
                    downloadManager.remove(G.downloadID);
                    downloadButton.setText("دریافت");
                    downloadButton.setEnabled(true);
                    deleteButton.setVisibility(View.GONE);
                    // Restores the name from before URL stripping, so a fresh DownloadPDF call
                    // sees the same input as the first one did.
                    G.file_name2 = G.keepFileName;
                    savedFileName = G.keepFileName;
                    filePath = "";
                    if (!(type_file.equals("3") || type_file.equals("4")))
                        deleteMainFile(false);
                    // Rewired because the button was disabled during the download and still
                    // carried its earlier handler.
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadPDF();
                        }
                    });
                }
            });
        }


        // Finished rows. path stays null if G.SpecifiyFolder throws FileNotFoundException.
        statusCursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `status`='2' AND `appid`=? ORDER BY `id` ASC LIMIT 1", new String[]{String.valueOf(appId)});
        File path = null;
        try {
            try {
                statusCursor.moveToFirst();
                // A type 3/4 row whose sha1Feild is longer than 100 characters has not yet been
                // joined by OpenFileTask. In that case the file name is taken from the file column
                // and the lookup is made as a split file. On an empty cursor getString throws, and
                // the inner catch absorbs it.
                if (type_file.equals("3") || type_file.equals("4")){
                    if ((statusCursor.getString(statusCursor.getColumnIndex("sha1Feild"))).length() > 100){
                        lastFilePath = statusCursor.getString(statusCursor.getColumnIndex("file"));
                        String filePathArray[] = lastFilePath.split("/");
                        fileName = filePathArray[filePathArray.length-1];
                        splitFile = true;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            path = G.SpecifiyFolder(type_file, fileName, splitFile);
            path.exists();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Needs both a status '2' row and a file on disk; otherwise the labels set by the earlier
        // branches remain.
        if (statusCursor.getCount() > 0 && path.exists()) {
            // Clears leftover .pdf copies from the view cache before the item can be opened again.
            deleteStaleFiles(G.vFOLDER + ".catch/.v/.s/", ".pdf");
            if (type_file.equals("5")){
                // Type 5 items are app packages: the label offers to run an installed one and to
                // install a missing one.
                if (isPackageInstalled(packageName, packageManager))
                    downloadButton.setText("اجرا");
                else
                    downloadButton.setText("نصب");
            } else
                downloadButton.setText("مشاهده");
            deleteButton.setText("حذف");
            downloadButton.setEnabled(true);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
            // Removes the stored files and the row of a finished item, then points the download
            // button back at DownloadPDF.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    G.count = 0;
                    statusCursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `status`='2' AND `appid`=? ORDER BY `id` ASC LIMIT 1", new String[]{String.valueOf(appId)});
                    if (statusCursor.getCount() != 0) {
                        statusCursor.moveToFirst();
                        // If no status '2' row remains, typeFile keeps its old value, which starts
                        // out empty.
                        typeFile = statusCursor.getString(statusCursor.getColumnIndex("typeFile"));
                    }
                    try {
                        String selectIndex = "SELECT * FROM `DownloadManager` WHERE `file`=? ORDER BY `id` ASC LIMIT 1";
                        // Looked up by the file column rather than appid; savedFileName holds the
                        // bundle's fileName.
                        Cursor cursor = G.myDB.rawQuery(selectIndex, new String[]{String.valueOf(savedFileName)});
                        cursor.moveToFirst();
                        if (cursor.getCount() > 0) {
                            // Type 3/4 rows hold the stored file's own name in sha1Feild, so one
                            // delete is enough. Other types hold an encrypted comma-separated list
                            // of parts, and each part is deleted from G.FOLDER tmp.
                            if ((typeFile.equals("3") || typeFile.equals("4"))){
                                fileJoiner = Joiner_Spliter_Files
                                        .getInstance(G.context);
                                String sha1 = cursor
                                        .getString(cursor.getColumnIndex("sha1Feild"));
                                fileJoiner
                                        .delete_file(G.FOLDER + "/" + "tmp/",
                                                sha1);
                            } else {
                                Encryption enc = Encryption.getDefault("Key", "Salt",
                                        new byte[16]);
                                String sha1 = cursor
                                        .getString(cursor.getColumnIndex("sha1Feild"));
                                decryptedList = enc.decryptOrNull(sha1);
                                decrypted_array = decryptedList.split(",");
                                fileJoiner = Joiner_Spliter_Files
                                        .getInstance(G.context);

                                for (int i = 0; i < decrypted_array.length; i++) {
                                    fileJoiner
                                            .delete_file(G.FOLDER + "tmp/",
                                                    decrypted_array[i]);
                                }
                                // An installed package is handed to the system uninstall screen.
                                // If that screen cannot be started, a toast is shown and the
                                // stored copy is still removed.
                                if (isPackageInstalled(packageName, packageManager)) {
                                    try {
                                        Intent mainIntent = new Intent(
                                                Intent.ACTION_DELETE,
                                                Uri.parse("package:" + packageName));
                                        startActivity(mainIntent);
                                    } catch (Exception e) {
                                        G
                                                .Toast("متاسفانه فرایند حذف با مشکل مواجه شده است.");
                                        e.printStackTrace();
                                    }
                                    // The stored copy is deleted only when fileName resolves
                                    // strictly inside the IGP PDF folder.
                                    if (isInside(G.FOLDER + "/IGP PDF/", fileName))
                                        fileJoiner
                                                .delete_file(G.FOLDER + "/IGP PDF/",
                                                        fileName);
                                } else if (isInside(G.FOLDER + "/IGP PDF/", fileName)) {
                                    fileJoiner
                                            .delete_file(G.FOLDER + "/IGP PDF/",
                                                    fileName);
                                }
                            }
                        }
                    } catch (Exception ea) {
                        ea.printStackTrace();
                    }
                    // Runs even when the file cleanup above threw, because that block catches
                    // every exception.
                    G.myDB
                            .execSQL("DELETE FROM `DownloadManager` WHERE `appid`=?",
                                    new Object[]{String.valueOf(appId)});
                    downloadButton.setText("دریافت");
                    downloadButton.setEnabled(true);
                    deleteButton.setVisibility(View.GONE);
                    if (!(type_file.equals("3") || type_file.equals("4")))
                        deleteMainFile(false);
                    filePath = "";
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadPDF();
                        }
                    });
                }
            });
            // Installed on each status '2' refresh, replacing the DownloadPDF handler that
            // InitLayout set.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Button references are looked up again before the label is set.
                        // OpenFileTask then joins or locates the file and opens it.
                        downloadButton = findViewById(R.id.txt_download_pdf);
                        deleteButton = findViewById(R.id.txt_delete_pdf);
                        if (type_file.equals("5")) {
                            if (isPackageInstalled(packageName, packageManager))
                                downloadButton.setText("اجرا");
                            else
                                downloadButton.setText("نصب");
                        } else
                            downloadButton.setText("مشاهده");
                        G.ProgressBar.setOnClickListener(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new OpenFileTask().execute();
                }
            });
        }
    }

    /**
     * InitLayout must run before getBundle, which writes into the views it finds. checkBtnStatus
     * runs only when a bundle supplied the appId its queries need.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readmore);
        G.pageNumber = 0;
        InitLayout();
        InitializeToolbar();
        InitializeMenu();
        getBundle();
        if (bundle != null) {
            checkBtnStatus();
        }
    }

    /**
     * Picks the largest unit that does not exceed the value, trying TB down to B. For example,
     * 1536 gives '1.5 KB', 1048576 gives '1 MB' and 500 gives '500 B'. Values below 1 throw
     * IllegalArgumentException, which getBundle catches so it can fall back to the size on disk or
     * to '0'.
     */
    public static String convertToStringRepresentation(final long value) {
        final long[] dividers = new long[]{TERABYTE, GIGABYTE, MEGABYTE,
                KILOBYTE, 1};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        if (value < 1)
            throw new IllegalArgumentException("Invalid file size: " + value);
        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (value >= divider) {
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result;
    }

    /**
     * Binds the views and publishes the loading view through G.ProgressBar. The download button
     * starts wired to DownloadPDF; checkBtnStatus and the download callbacks replace that handler
     * as the item's state changes.
     */
    private void InitLayout() {
        loadingView = findViewById(R.id.loading);
        G.ProgressBar = loadingView;
        downloadButton = findViewById(R.id.txt_download_pdf);
        deleteButton = findViewById(R.id.txt_delete_pdf);
        titleText = findViewById(R.id.txt_title_readmore);
        sizeText = findViewById(R.id.txt_size_pdf_readmore);
        categoryText = findViewById(R.id.txt_category_readmore);
        pageCountText = findViewById(R.id.txt_page_count);
        dateText = findViewById(R.id.txt_date);
        coverImage = findViewById(R.id.image_readmore);
        descriptionText = findViewById(R.id.txt_desc_readmoreActivity);
        fileTypeImage = findViewById(R.id.img_type_file_readmoreActivity);
        infoLayout = findViewById(R.id.linaerLayout_info);
        pageCountLayout = findViewById(R.id.linearLayout_page_count);
        volumeLayout = findViewById(R.id.linear_volume_book);
        groupLayout = findViewById(R.id.linear_group);
        downloadManager = (DownloadManager) G.context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadProgressView = findViewById(R.id.downloadProgressView);
        downloadButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DownloadPDF();
            }
        });
    }

    private String escape(String string) {
        return string.replaceAll("'", "'");
    }

    /**
     * Copies the item's fields from the 'Bundle' extra and fills the views. G.file_name2 is
     * overwritten only when onPause recorded no running or queued download, so the name of an
     * active download survives opening another item.
     */
    public void getBundle() {
        bundle = getIntent().getBundleExtra("Bundle");
        if (bundle != null) {
            appId = bundle.getString("ID");
            keyFile = bundle.getInt("keyFile");
            title = bundle.getString("title");
            image = bundle.getString("image");
            fileName = bundle.getString("fileName");
            savedFileName = bundle.getString("fileName");
            position = bundle.getInt("position");
            if (G.isDownloading == false)
                G.file_name2 = savedFileName;
            sizePdf = bundle.getString("sizePDF");
            fileSize = sizePdf;
            packageName = bundle.getString("packageName");
            category = bundle.getString("cat");
            date = bundle.getString("date");
            type_file = bundle.getString("typeFile");
            description = bundle.getString("desc");
            priceType = bundle.getString("priceType");
            try {
                // Keeps only the text before the first tags marker. A null description throws
                // here; the exception is caught and description stays null.
                description = description.split("\n Tags: \n")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = bundle.getString("url");

            titleText.setText(title);
            categoryText.setText(category);
            descriptionText.setText(description);
            packageManager = G.context.getPackageManager();
            try {
                // sizePDF is a byte count given as text. A non-numeric value, or one below 1,
                // throws and is caught, and the label keeps its text.
                if (sizePdf != null) {
                    long downloadSizeLong = Long.parseLong(sizePdf);
                    String convertedSize = convertToStringRepresentation(downloadSizeLong);
                    sizeText.setText(convertedSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A label shorter than three characters counts as unset, and the size of the stored
            // copy under IGP PDF is used instead. A missing file has length 0, so the conversion
            // throws and the label becomes '0'.
            if (sizeText.getText().length() < 3) {
                try {
                    long fileSize = new File(G.FOLDER
                            + "IGP PDF/" + fileName).length();
                    String convertedSize = ReadmoreActivityx
                            .convertToStringRepresentation(fileSize);
                    sizeText.setText(convertedSize);
                } catch (Exception e) {
                    sizeText.setText("0");
                }
            }
            dateText.setText(G.farsiNumeric(date));
            G.loadImage(G.IMAGE_PATH, image,
                    coverImage, false);
            try {
                // fileName keeps only the last path segment of a URL, while savedFileName still
                // holds the full value.
                if (fileName.contains("http")) {
                    String[] partsArr = fileName.split("/");
                    fileName = partsArr[partsArr.length - 1];
                }
            } catch (Exception e) {
            }
            // Type '1' shows the group row. '2' swaps the type icon for a film tape and hides the
            // page count. '3' to '6' hide both rows, other codes change nothing, and a null
            // type_file makes the switch throw NullPointerException.
            switch (type_file) {
                case "1":
                    groupLayout.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    groupLayout.setVisibility(View.GONE);
                    fileTypeImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_film_tape));
                    pageCountLayout.setVisibility(View.GONE);
                    break;
                case "6":
                case "5":
                case "4":
                case "3":
                    pageCountLayout.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Divides by the unit and prints at most one decimal place with thousands grouping. For
     * example, 1,500,000,000 bytes over GIGABYTE is about 1.397, printed as '1.4 GB'.
     */
    private static String format(final long value, final long divider,
                                 final String unit) {
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    /**
     * Creates any missing parent folders and an empty target, then copies src in a single
     * transferFrom call. Errors while opening or copying, including a missing src, are printed and
     * swallowed, and the target may then be left empty. Only an IOException from close reaches the
     * caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            dst.createNewFile();
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }


    /**
     * Drops any query, takes the text after the last dot, cuts it at any '%' or '/', and
     * lowercases it. For example, 'Book.PDF?v=2' gives 'pdf' and 'clip.mp4%20x' gives 'mp4'. A
     * path with no dot gives null.
     */
    public static String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    /**
     * doInBackground prepares outputFileName under G.FOLDER tmp from the row's sha1Feild, and
     * onPostExecute then picks a viewer by type_file. The Boolean result is always null and is not
     * read.
     */
    public class OpenFileTask extends AsyncTask<Void, Void, Boolean> {

        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }


        protected void onPostExecute(Boolean result) {
            Intent intent = null;
            // For '1' and '6', ActivityPDF2 receives the prepared name and the type. Cases '2' to
            // '4' start their own activity and return, and '5' builds the intent that is started
            // at the end.
            switch (type_file) {
                case "1":
                    intent = new Intent(getApplication(), ActivityPDF2.class);
                    intent.putExtra("pdfname", outputFileName);
                    intent.putExtra("typeFile", type_file);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case "2":
                    try {
                        // Video is copied from tmp into the .catch/.v/.s cache and played from
                        // there. This class sweeps that folder only for .pdf files.
                        copyFile(
                                new File(G.FOLDER
                                        + "tmp/" + outputFileName),
                                new File(G.vFOLDER + ".catch/.v/.s/"
                                        + outputFileName));
                        Intent videoIntent = new Intent(getApplicationContext(),
                                VID.class);
                        videoIntent.putExtra("path", G.vFOLDER + ".catch/.v/.s/"
                                + outputFileName);
                        startActivity(videoIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case "3":
                    try {
                        File file = new File(G.FOLDER
                                + "tmp/" + outputFileName);
                        // A FileProvider content Uri with a read grant lets the external viewer
                        // open the file, and the MIME type comes from the extension returned by
                        // fileExt. Any exception, including having no matching app, ends in the
                        // toast.
                        Uri uri = FileProvider.getUriForFile(G.context,
                                G.context.getApplicationContext().getString(R.string.provider), file);
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        String mimeType = myMime.getMimeTypeFromExtension(fileExt(file.getPath()));
                        newIntent.setDataAndType(uri, mimeType);
                        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(newIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        G.Toast("برنامه ای  برای خواندن فایل های پی دی اف یافت نشد. ");
                    }
                    return;
                case "4": {
                    File file = new File(G.FOLDER
                            + "tmp/" + outputFileName);
                    // Same steps as type 3, except that only ActivityNotFoundException from
                    // startActivity is caught.
                    Uri uri = FileProvider.getUriForFile(G.context,
                            G.context.getApplicationContext().getString(R.string.provider), file);
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    String mimeType = myMime.getMimeTypeFromExtension(fileExt(file.getPath()));
                    newIntent.setDataAndType(uri, mimeType);
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(newIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        G.Toast("برنامه ای  برای خواندن فایل های پی دی اف یافت نشد. ");
                    }
                    return;
                }
                case "5":
                    // An installed package is launched. Otherwise the joined file in tmp is
                    // offered to the package installer through a file Uri.
                    if (isPackageInstalled(packageName, packageManager))
                        intent = getPackageManager()
                                .getLaunchIntentForPackage(packageName);
                    else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(
                                G.FOLDER
                                        + "tmp/" + outputFileName)),
                                "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    break;
                case "6":
                    intent = new Intent(getApplication(), ActivityPDF2.class);
                    intent.putExtra("pdfname", outputFileName);
                    intent.putExtra("typeFile", type_file);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                // Any other type code opens nothing.
                default:
                    return;
            }
            startActivity(intent);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // A G.oldFile value longer than four characters is the URL that the row's file
                // column holds, so G.file_name2 is switched back to it for the lookup. The local
                // marker 's' leaves the stripped name in place.
                if (G.oldFile.length() > 4) G.file_name2 = G.oldFile;
                Cursor cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `file`=? ORDER BY `id` ASC LIMIT 1", new String[]{String.valueOf(G.file_name2)});
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    Encryption enc = Encryption.getDefault("Key", "Salt", new byte[16]);
                    String sha1 = cursor.getString(cursor.getColumnIndex("sha1Feild"));
                    String fileName = cursor.getString(cursor.getColumnIndex("file"));
                    // Decrypts for every type, although the short type 3/4 branch below does not
                    // use the result.
                    decryptedList = enc.decryptOrNull(sha1);
                    if (type_file.equals("3") || type_file.equals("4")){
                        // A value over 100 characters is still an encrypted part list. The parts
                        // are joined, the result is renamed to the original file name, and that
                        // plain name is written back. The next open therefore takes the short
                        // branch and uses sha1Feild directly as the file name.
                        if (sha1.length() > 100) {
                            String partsArr[] = fileName.split("/");
                            fileName = partsArr[partsArr.length - 1];
                            fileJoiner = Joiner_Spliter_Files.getInstance(G.context);
                            outputFileName = fileJoiner.join_files(G.FOLDER + "tmp/", decryptedList);
                            try {
                                File oldName = new File(G.FOLDER + "tmp/" + outputFileName);
                                File newName = new File(G.FOLDER + "tmp/" + fileName);
                                oldName.renameTo(newName);
                                outputFileName = fileName;
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            G.myDB.execSQL("UPDATE `DownloadManager` SET `sha1Feild`=? WHERE `appid`=?", new Object[]{fileName, String.valueOf(appId)});
                        } else
                            outputFileName = sha1;
                    } else {
                        // Other types always go through join_files; its return value is taken as
                        // the name of the file to open from G.FOLDER tmp.
                        fileJoiner = Joiner_Spliter_Files.getInstance(G.context);
                        outputFileName = fileJoiner.join_files(G.FOLDER + "tmp/", decryptedList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Splits the downloaded file in G.FOLDER tmp on a worker thread, encrypts the returned part
     * list into sha1Feild, then refreshes the buttons through a Handler. That Handler is created
     * here, so the method must be called on a thread with a Looper; onPostExecute calls it on the
     * main thread.
     */
    public void encrypt() {
        try {
            G.ProgressBar.setOnClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    fileJoiner = Joiner_Spliter_Files
                            .getInstance(G.context);
                    String fileNameDef = fileJoiner.split_file(G.FOLDER + "tmp/", G.file_name2);
                    Encryption enc = Encryption.getDefault("Key", "Salt",
                            new byte[16]);
                    String sha1 = enc.encryptOrNull(fileNameDef);
                    G.myDB
                            .execSQL("UPDATE `DownloadManager` SET `sha1Feild`=? WHERE `appid`=?",
                                    new Object[]{String.valueOf(sha1), String.valueOf(appId)});
                    // mkdirs creates every missing component of this path as a directory,
                    // including the last one.
                    File file = new File(G.FOLDER
                            + "/IGP PDF/" + G.file_name2);
                    file.mkdirs();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            checkBtnStatus();
                            // G.count is reset only after the parts are stored, so a duplicate
                            // success callback arriving before then is still ignored.
                            G.count = 0;
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Deletes files in pathText whose names end with filter, except names found in any type 3/4
     * row's sha1Feild. The match is a substring test on the '#'-joined names. For example, with
     * rows 'book.pdf' and 'x.mp4', 'other.pdf' is deleted while both 'book.pdf' and 'ok.pdf'
     * remain. If the folder does not exist, the method returns without deleting anything.
     */
    void deleteStaleFiles(String pathText, String filter) {
        cachedNames = "";
        final String selectIndex = "SELECT * FROM `DownloadManager` WHERE `typeFile`='4' OR `typeFile`='3' ORDER BY `id` DESC ";
        historyCursor = G.myDB.rawQuery(selectIndex, null);
        historyCursor.moveToFirst();
        if (historyCursor.moveToFirst()) {
            while (historyCursor.isAfterLast() == false) {
                String fileName = historyCursor.getString(historyCursor.getColumnIndex("sha1Feild"));
                cachedNames = cachedNames + "#" + fileName;
                historyCursor.moveToNext();
            }
        }
        File path = new File(pathText);
        if (!path.exists())
            return;
        GenericExtFilter extFilter = new GenericExtFilter(filter);
        File[] pdfFiles = path.listFiles(extFilter);
        for (final File file : pdfFiles) {
            if (!cachedNames.contains(file.getName()) && !file.isDirectory()) {
                file.delete();
            }
        }
    }

    /**
     * Wrapping the base context with Calligraphy lets it apply its configured fonts to the views
     * this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Accepts names ending with ext. The test is case-sensitive, so 'A.PDF' does not match '.pdf'.
     */
    public class GenericExtFilter implements FilenameFilter {

        private String ext;

        public GenericExtFilter(String ext) {
            this.ext = ext;
        }

        public boolean accept(File dir, String name) {
            return name.endsWith(ext);
        }
    }

    /**
     * Sweeps .pdf and .mp4 files from both tmp folders, keeping the type 3/4 files named in the
     * table. It acts only when G.downloading equals condition. Every caller in this class passes
     * false, so nothing is swept while DownloadPDF has marked a download as active.
     */
    public void deleteMainFile(boolean condition) {
        try {
            if (G.downloading == condition) {
                deleteStaleFiles(G.FOLDER + "tmp/", ".pdf");
                deleteStaleFiles(G.FOLDER + "tmp/", ".mp4");
                deleteStaleFiles("sdcard/tmp/", ".pdf");
                deleteStaleFiles("sdcard/tmp/", ".mp4");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when name, after resolving '..' segments and links, lies strictly below
     * base. base itself and a null name give false. For example, 'a.pdf' under tmp passes, while
     * '../a.pdf' fails.
     */
    private static boolean isInside(String base, String name) {
        if (name == null)
            return false;
        try {
            File dir = new File(base).getCanonicalFile();
            File target = new File(dir, name).getCanonicalFile();
            return target.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception maps
     * to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sweeps cached .pdf copies, .ir files in G.FOLDER and .http entries under IGP PDF. It then
     * rebinds the static progress view to this activity when the label shows a running download.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // delete stales
        try {
            deleteStaleFiles(G.vFOLDER + ".catch/.v/.s/", ".pdf");
            deleteStaleFiles(G.FOLDER, ".ir");
            deleteStaleFiles(G.FOLDER + "/IGP PDF/", ".http");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downloadButton.getText().toString().equals("در حال دانلود"))
            downloadProgressView.show(G.downloadID, this);
    }

    /**
     * Records in G.isDownloading whether this item is downloading or queued; getBundle reads that
     * flag to decide whether to keep G.file_name2. The tmp sweep is delayed by two seconds and
     * still runs after the activity has left the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        G.isDownloading = downloadButton.getText().toString()
                .equals("در حال دانلود")
                || downloadButton.getText().toString().equals("در صف دانلود");
        cleanupHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!(type_file.equals("3") || type_file.equals("4")))
                    deleteMainFile(false);
            }
        }, 2000);
    }

    /**
     * Clears the shared file names only when this item has no running or queued download, so an
     * active download keeps them.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!downloadButton.getText().toString().equals("در حال دانلود") && !downloadButton.getText().toString().equals("در صف دانلود")) {
            G.isDownloading = false;
            G.file_name2 = "";
            G.oldFile = "";
            G.keepFileName = "";
        }
    }

    /**
     * Finishes a successful download on the main thread. It marks the row done, stores the file
     * name for types 3 and 4 or starts encrypt for other types, and turns the download button into
     * an open button that runs OpenFileTask. For types 3 and 4, G.count is reset here; for other
     * types, encrypt resets it once the parts are stored.
     */
    public void onPostExecute() {
        G.myDB.execSQL("UPDATE `DownloadManager` SET `status`='2' WHERE `appid`=?", new Object[]{String.valueOf(appId)});
        if (type_file.equals("3") || type_file.equals("4")) {
            G.myDB.execSQL("UPDATE `DownloadManager` SET `sha1Feild`=? WHERE `appid`=?", new Object[]{String.valueOf(G.file_name2), String.valueOf(appId)});
            G.count = 0;
        } else {
            encrypt();
        }
        // Cleared, so no download is marked as current.
        G.currentDownlaodID = 0;
        try {
            downloadButton.setEnabled(true);
            if (type_file.equals("5")) {
                if (isPackageInstalled(packageName, packageManager))
                    downloadButton.setText("اجرا");
                else
                    downloadButton.setText("نصب");
            } else
                downloadButton.setText("مشاهده");
            deleteButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        G.ProgressBar.setOnClickListener(null);
                        if (type_file.equals("5")) {
                            if (isPackageInstalled(packageName, packageManager))
                                downloadButton.setText("اجرا");
                            else
                                downloadButton.setText("نصب");
                        } else
                            downloadButton.setText("مشاهده");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new OpenFileTask().execute();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = null;
        try {
            // getTotalSpace reports the size of the partition that holds the path, not the file's
            // size; the value is only logged.
            file = G.SpecifiyFolder(type_file, G.file_name2, false);
            long size = file.getTotalSpace();
            Log.i("file", "" + size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes a failed download. It deletes the parts listed in the row's encrypted sha1Feild, asks
     * to uninstall the package if it is installed, and removes the stored copy. If decryption
     * yields null, split throws and the rest of the file cleanup is skipped, but the separate try
     * below still deletes the row and resets the button.
     */
    @Override
    public void downloadFailed(int reason) {
        try {
            G.isDownloading = false;
            G.count = 0;
            String selectIndex = "SELECT * FROM `DownloadManager` WHERE  `appid`=? ORDER BY `id` ASC LIMIT 1";
            Cursor cursor = G.myDB.rawQuery(selectIndex, new String[]{String.valueOf(appId)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                Encryption enc = Encryption.getDefault("Key", "Salt",
                        new byte[16]);
                String sha1 = cursor.getString(cursor
                        .getColumnIndex("sha1Feild"));
                decryptedList = enc.decryptOrNull(sha1);
                decrypted_array = decryptedList.split(",");
                fileJoiner = Joiner_Spliter_Files
                        .getInstance(G.context);
                for (int i = 0; i < decrypted_array.length; i++) {
                    fileJoiner
                            .delete_file(G.FOLDER + "tmp/",
                                    decrypted_array[i]);
                }
                if (isPackageInstalled(packageName, packageManager)) {
                    try {
                        Intent mainIntent = new Intent(
                                Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
                        // Started from G.currentActivity rather than from this activity.
                        G.currentActivity.startActivity(mainIntent);
                    } catch (Exception e) {
                        G
                                .Toast("متاسفانه فرایند حذف با مشکل مواجه شده است.");
                        e.printStackTrace();
                    }
                    if (isInside(G.FOLDER + "/IGP PDF/", G.file_name2))
                        fileJoiner
                                .delete_file(G.FOLDER + "/IGP PDF/",
                                        G.file_name2);
                } else if (isInside(G.FOLDER + "/IGP PDF/", G.file_name2)) {
                    fileJoiner
                            .delete_file(G.FOLDER + "/IGP PDF/",
                                    G.file_name2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            G.myDB
                    .execSQL("DELETE FROM `DownloadManager` WHERE `appid`=?",
                            new Object[]{String.valueOf(appId)});
            downloadButton.setText("دریافت");
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadPDF();
            }
        });
        downloadButton.setText("دریافت");
        downloadButton.setEnabled(true);
        deleteButton.setVisibility(View.GONE);

    }

    /**
     * Drops the row, resets the buttons, and restores savedFileName to the name from before URL
     * stripping. The downloaded files are left to the tmp sweep, which runs only for types other
     * than 3 and 4.
     */
    @Override
    public void downloadCancelled() {
        G.isDownloading = false;
        G.count = 0;
        G.myDB
                .execSQL("DELETE FROM `DownloadManager` WHERE `appid`=?", new Object[]{String.valueOf(appId)});
        downloadButton.setText("دریافت");
        downloadButton.setEnabled(true);
        deleteButton.setVisibility(View.GONE);
        savedFileName = G.keepFileName;
        if (!(type_file.equals("3") || type_file.equals("4")))
            deleteMainFile(false);
    }

    /**
     * G.count makes sure one success is handled only once. The first call raises it to 1, and
     * later calls return early until a delete, a failure, a cancel or the post-download work
     * resets it. The name must resolve inside both tmp folders. The file is then copied from
     * external /tmp into G.FOLDER tmp on a worker thread, and onPostExecute runs back on the main
     * thread. If the source file is missing, nothing more happens and G.count stays at 1.
     */
    @Override
    public void downloadSuccessful() {
        // Set before the guard, so even a repeated callback updates it.
        G.cellPosition = position;

        if (G.count != 0)
            return;
        G.isDownloading = false;
        G.count++;
        if (!isInside(Environment.getExternalStorageDirectory() + "/tmp/", G.file_name2)
                || !isInside(G.FOLDER + "tmp/", G.file_name2))
            return;
        // A local variable, separate from the filePath field that DownloadPDF sets.
        String filePath = Environment.getExternalStorageDirectory() + "/tmp/" + G.file_name2;
        sourceFile = new File(filePath);
        targetFile = new File(G.FOLDER + "tmp/" + G.file_name2);
        Log.i("LOG", "" + sourceFile.exists());
        if (sourceFile.exists()) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The wait and the copy run on this thread. copyHandler was created with
                        // the activity on the main thread, so onPostExecute() runs there.
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        copyFile(sourceFile, targetFile);
                        copyHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    onPostExecute();
                                    // G.downloading is cleared right after this post, so the
                                    // delayed sweep, which needs it to be false, goes ahead.
                                    cleanupHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!(type_file.equals("3") || type_file.equals("4")))
                                                deleteMainFile(false);
                                        }
                                    }, 1000);
                                    G.downloading = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            th.start();
        }
    }
}
