/*
 * Shows a PDF kept in the "tmp/" folder under G.FOLDER, named by the "pdfname" extra, and removes
 * that file once the user leaves the screen. onCreate reads the name and InitializeLayout loads it
 * into the PDFView, jumping to G.pageNumber when loading completes. onPause writes the current
 * page back into G.pageNumber so the next open resumes there. onPause and onDestroy set G.doDelete
 * and post a deletion one millisecond later; onResume clears the flag, so if it runs before the
 * posted task, the file is kept.
 */
package com.gardavan.igp2.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.gardavan.igp2.G;
import com.gardavan.igp2.Joiner_Spliter_Files;
import com.gardavan.igp2.R;

import java.io.File;

public class ActivityPDF2 extends AppCompatActivity {


    PDFView pdfView;
    int currentPage;
    float currentXOffset;
    float currentYOffset;
    float positionOffset;
    float zoom;
    String fileName;
    /**
     * Created with the activity on the UI thread, so the delayed deletion tasks run on the main
     * looper.
     */
    Handler handler = new Handler();

    public void InitializeLayout() {
        pdfView = findViewById(R.id.pdfView);
        try {
            pdfView.fromFile(new File(G.FOLDER + "tmp/" + fileName))
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(false)
                    .defaultPage(0)
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {

                            // Load errors arrive through this callback rather than the catch
                            // below; after the toast the viewer closes, since there is nothing to
                            // show.
                            G.Toast("فایل مورد نظر خراب شده است. لطفا دوباره دانلود بفرمائید.");
                            finish();
                        }
                    })
                    .enableAnnotationRendering(false)
                    .onPageScroll(new OnPageScrollListener() {
                        @Override
                        public void onPageScrolled(int page, float positionOffset) {
                            // Snapshots the view state on every scroll; currentPage is the value
                            // onConfigurationChanged jumps back to.
                            currentPage = pdfView.getCurrentPage();
                            currentXOffset = pdfView.getCurrentXOffset();
                            currentYOffset = pdfView.getCurrentYOffset();
                            ActivityPDF2.this.positionOffset = pdfView.getPositionOffset();
                            zoom = pdfView.getZoom();
                        }
                    })
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {

                            // The jump waits for loadComplete so the pages exist; G.pageNumber
                            // holds the page saved by onPause.
                            pdfView.jumpTo(G.pageNumber);
                        }
                    })
                    .load();
        } catch (Exception e) {
            // Catches failures thrown while the load is being set up, as opposed to the
            // asynchronous onError path.
            e.printStackTrace();
            G.Toast("فایل مورد نظر حذف شده است.");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        File file = null;
        try {
            // Deletes the temp file at once on back, instead of relying on the delayed task posted
            // in onPause.
            file = new File(G.FOLDER + "tmp/" + fileName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the view returns to the last scrolled page and drops any zoom.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            pdfView.jumpTo(currentPage);
            pdfView.resetZoom();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf2);


        Bundle b = getIntent().getExtras();

        if (b != null) {
            fileName = b.getString("pdfname");
        }

        InitializeLayout();


    }

    @Override
    protected void onDestroy() {


        // Raised here and cleared by onResume or by the task itself, so only one pending task acts
        // on the flag.
        G.doDelete = true;

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (G.doDelete) {

                    try {

                        // Failures while deleting are only logged; the flag is still reset below.
                        Joiner_Spliter_Files.getInstance(G.context).delete_file(G.FOLDER + "tmp/", fileName);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                    try {

                        G.doDelete = false;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }
        }, 1);
        super.onDestroy();
    }

    @Override
    public void onPause() {

        G.doDelete = true;

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (G.doDelete) {

                    try {

                        Joiner_Spliter_Files.getInstance(G.context).delete_file(G.FOLDER + "tmp/", fileName);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                    try {

                        G.doDelete = false;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }
        }, 1);
        try {
            // Only pages above 0 are saved; for example, leaving on page 5 stores 5, while leaving
            // on page 0 keeps whatever value was saved before.
            if (pdfView.getCurrentPage() > 0) {
                G.pageNumber = pdfView.getCurrentPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cancels any deletion posted by onPause that has not run yet.
        G.doDelete = false;
        File file = new File(G.FOLDER + "tmp/" + fileName);
        // If the file was removed while the screen was away, there is nothing to show, so the
        // activity closes.
        if (!file.exists()) {
            finish();
        }
    }
}
