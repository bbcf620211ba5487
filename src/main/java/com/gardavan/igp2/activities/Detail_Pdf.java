/*
 * Shows the details of one document passed in by the launching activity: title, category,
 * description, date, file size and a cover image. onCreate looks up the views first and then calls
 * getBundle, which reads every value from the intent's "Bundle" extra and writes it straight into
 * those views. The size comes from the "sizePDF" value when that parses as a number, and otherwise
 * from the length of a file under G.FOLDER. convertToStringRepresentation and format turn that
 * byte count into readable text. getBundle also copies the file name into G.file_name2 when
 * G.isDownloading is false.
 */
package com.gardavan.igp2.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavan.igp2.G;
import com.gardavan.igp2.R;

import java.io.File;
import java.text.DecimalFormat;

public class Detail_Pdf extends AppCompatActivity {
    /**
     * Binary units: each step is a factor of 1024, and TERABYTE (2^40) still fits in a long.
     */
    private static final long GIGABYTE = 1024L * 1024L * 1024L;
    private static final long MEGABYTE = 1024L * 1024L;
    private static final long KILOBYTE = 1024L;
    private static final long TERABYTE = 1024L * 1024L * 1024L * 1024L;
    PackageManager packageManager;
    Bundle bundle;
    String packageName, itemId, date, title, sizePdf, category, fileName, downloadFileName, priceType, imageUrl;
    String description;
    int keyFile;
    String url;
    TextView titleView, sizeView, categoryView, dateView, descriptionView;
    ImageView coverImage;
    private String fileType;

    String sizeText = "32323 KB";
    int counter = 0;

    private String typeFile = "";

    int position = 0;

    /**
     * Takes the first divider, from largest to smallest, that value reaches and formats value in
     * that unit. For example 1536 is below MEGABYTE but not below KILOBYTE, so it becomes
     * 1536/1024 = "1.5 KB", while 500 falls through to the divider 1 and becomes "500 B". Values
     * below 1, zero included, throw, so callers must catch; any value of 1 or more reaches the
     * final divider 1, so result is never left null.
     */
    public static String convertToStringRepresentation(final long value) {
        final long[] dividers = new long[]{TERABYTE, GIGABYTE, MEGABYTE, KILOBYTE, 1};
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
     * Divides only when the divider is above 1 and prints at most one decimal, with grouping; for
     * example 1,288,490,189 over GIGABYTE gives "1.2 GB". The separators follow the default
     * locale.
     */
    private static String format(final long value,
                                 final long divider,
                                 final String unit) {
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }


    public void getBundle() {
        // Everything below runs only if the launching intent carried a Bundle under "Bundle";
        // otherwise the views keep their layout text.
        bundle = getIntent().getBundleExtra("Bundle");
        if (bundle != null) {

            //----------------------------------------------------------------+
            // Reading the bundle
            //----------------------------------------------------------------+
            itemId = bundle.getString("ID");
            keyFile = bundle.getInt("keyFile");
            title = bundle.getString("title");
            imageUrl = bundle.getString("image");
            fileName = bundle.getString("fileName");
            downloadFileName = bundle.getString("fileName");
            position = bundle.getInt("position");
            // G.file_name2 is replaced only while no download is running, so an active download
            // keeps its own file name.
            if (!G.isDownloading) G.file_name2 = downloadFileName;
            sizePdf = bundle.getString("sizePDF");
            sizeText = sizePdf;
            packageName = bundle.getString("packageName");
            category = bundle.getString("cat");
            date = bundle.getString("date");
            fileType = bundle.getString("typeFile");
            description = bundle.getString("desc");
            priceType = bundle.getString("priceType");

            // Keeps the text before the first "\n Tags: \n" marker. A description without the
            // marker stays whole, and a null description throws here and stays null.
            try {
                String[] descParts = description.split("\n Tags: \n");
                description = descParts[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            url = bundle.getString("url");

            //----------------------------------------------------------------+
            // Prepare the Interface
            //----------------------------------------------------------------+

            titleView.setText(title);

            categoryView.setText(category);
            descriptionView.setText(description);


            //----------------------------------------------------------------+
            // Preparing the file size
            //----------------------------------------------------------------+

            packageManager = G.context.getPackageManager();
            // A missing or non-numeric sizePDF, or a value below 1, leaves sizeView as it was; the
            // exception is only printed.
            try {
                if (sizePdf != null) {
                    String size = convertToStringRepresentation(Long.parseLong(sizePdf));
                    sizeView.setText(size);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every string from convertToStringRepresentation has at least three characters ("5
            // B"), so shorter text means no size was written above, and the local copy's length is
            // tried instead.
            if (sizeView.getText().length() < 3) {
                try {
                    // File.length() is 0 for a file that does not exist, which makes
                    // convertToStringRepresentation throw, so a missing local copy shows "0".
                    File textFile = new File(G.FOLDER + "IGP PDF/"+fileName);
                    long size = textFile.length();
                    String text = convertToStringRepresentation(size);
                    sizeView.setText(text);
                } catch (Exception e) {
                    sizeView.setText("0");
                }
            }

            dateView.setText(G.farsiNumeric(date));


            //----------------------------------------------------------------+
            // Start downloading image
            //----------------------------------------------------------------+
            G.loadImage(G.IMAGE_PATH, imageUrl, coverImage, false);


            //----------------------------------------------------------------+
            // Keep only the last path segment of a URL file name
            //----------------------------------------------------------------+

            try {
                // Reduces a value containing "http" to its last path segment, so one ending in
                // "/docs/a.pdf" becomes "a.pdf". This runs after the local size lookup, which
                // therefore used fileName as passed in. A null fileName throws here and is
                // ignored.
                if (fileName.contains("http")) {
                    String[] downloadingFileNames = fileName.split("/");
                    fileName = downloadingFileNames[downloadingFileNames.length - 1];
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readmore);
        // The views are looked up before getBundle runs, because getBundle writes into them
        // directly.
        titleView = findViewById(R.id.txt_title_readmore);
        sizeView = findViewById(R.id.txt_size_pdf_readmore);
        categoryView = findViewById(R.id.txt_category_readmore);
        dateView = findViewById(R.id.txt_date);
        descriptionView = findViewById(R.id.txt_desc_readmoreActivity);
        coverImage = findViewById(R.id.image_readmore);

        // getBundle replaces this at once with whatever getBundleExtra returns, including null.
        bundle = new Bundle();

        getBundle();
    }
}
