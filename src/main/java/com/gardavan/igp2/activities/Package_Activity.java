/*
 * Lists downloadable documents in three swipeable tabs and downloads them one after another while
 * showing a progress bar. getPackage fetches the list, and onResponseDta passes the groups to
 * whichever tabs are bound. getListQueue fills pendingGroups and starts the first download; the
 * DownloadManager completion broadcast reaches downloadReceiver, then downloadCompleteRunnable,
 * which calls onQueue to start the next item. Meanwhile percentDownload polls the running download
 * on a background thread and posts progress, success or failure back to the main thread through
 * handler.
 */
package com.gardavan.igp2.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gardavan.igp2.G;
import com.gardavan.igp2.ListManager;
import com.gardavan.igp2.CustomView.MyTextView;
import com.gardavan.igp2.R;
import com.gardavan.igp2.retrofit.ApiMethods;
import com.gardavan.igp2.retrofit.RetrofitFactory;
import com.gardavan.igp2.retrofit.model.M_GetSearch;
import com.gardavan.igp2.retrofit.model.M_Group;
import com.gardavan.igp2.view.Tab_AllDocument;
import com.gardavan.igp2.view.Tab_NotDownload;
import com.gardavan.igp2.view.Tab_Update;
import com.gardavan.igp2.view.adapter.SelfInflatingPagerAdapter;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Package_Activity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    Tab_NotDownload notDownloadTab;
    Tab_Update updateTab;
    Tab_AllDocument allDocumentTab;
    DownloadManager downloadManager;
    M_GetSearch searchResult;
    ImageView backButton;
    public ListManager listManager;
    /**
     * Tab keys passed to and compared against listManager.getTabSelected() with equals, so the
     * exact strings matter.
     */
    public String NOTDOWNLOADED = "notDownloaded";
    public String ALLDOCUMENT = "allDocument";
    public String UPDATEDOCUMENT = "updatedocument";
    /**
     * Download queue whose head (index 0) is the item currently downloading or updating; onQueue
     * drops the head before starting the next.
     */
    ArrayList<M_Group> pendingGroups = new ArrayList<>();
    /**
     * While true, downloadReceiver ignores completion broadcasts; onResume sets it back to false.
     */
    public boolean isPackage = false;
    LinearLayout downloadLayout;
    ProgressBar progressBar;
    MyTextView titleText;
    /**
     * Drive the "done / total" counter shown on the tab that started the queue; getListQueue
     * resets both.
     */
    int completedCount = 0;
    int totalCount = 0;
    public String packageIntent = null;
    public boolean downloading = false;
    /**
     * Set by percentDownload so runnableFailDownload can delete the matching partial file under
     * G.FOLDER + "tmp/".
     */
    String downloadingFileName = null;
    /**
     * Written by the polling thread and read inside the runnable it posts to the main thread.
     */
    int downloadPercent = 0;
    /**
     * Set by stopDownload so the completion broadcast of a cancelled download does not advance the
     * queue.
     */
    public boolean cancelBroadcast = false;

    /**
     * Fades the tab label between gray and white over duration milliseconds: selected animates
     * gray to white, unselected white to gray. Tabs without a custom view are skipped, and the
     * cast only holds because setUpViewPager installs a MyTextView from custom_tab as each tab's
     * view.
     */
    private void animateTabTextColor(TabLayout.Tab tab, boolean selected, long duration) {
        View tabView = tab.getCustomView();
        if (tabView == null) return;

        int colorFrom = selected ? ContextCompat.getColor(G.context, R.color.gray) : ContextCompat.getColor(G.context, R.color.white);
        int colorTo = selected ? ContextCompat.getColor(G.context, R.color.white) : ContextCompat.getColor(G.context, R.color.gray);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(duration);
        final MyTextView textView = (MyTextView) tabView;
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                textView.setTextColor(color);

            }
        });

        colorAnimation.start();
    }

    /**
     * Requests the package list for this device, signed with an MD5 of the device id joined to a
     * fixed salt string. Only a successful response reaches onResponseDta; a non-successful HTTP
     * response is dropped without a message, and a network failure shows a toast.
     */
    private void getPackage() {
        ApiMethods apiMethods = RetrofitFactory.getInstance().create(ApiMethods.class);
        String secret_key = G.md5(G.getDeviceId_2() + "YOUR_API_SALT");
        apiMethods.getPackage(G.getDeviceId_2(), "30", "show_all", secret_key).enqueue(new Callback<M_GetSearch>() {
            @Override
            public void onResponse(Call<M_GetSearch> call, Response<M_GetSearch> response) {

                if (response.isSuccessful()) {
                    onResponseDta(response.body());
                }
            }

            @Override
            public void onFailure(Call<M_GetSearch> call, Throwable t) {
                G.Toast("خطا در بارگزاری مجدد تلاش کنید");
            }
        });
    }

    /**
     * Binds the views and the system DownloadManager, then builds the pager. The progress bar is
     * capped at 100 so percentDownload can pass a percentage straight in.
     */
    private void initView() {
        backButton = findViewById(R.id.btn_back);
        viewPager = findViewById(R.id.view_pager_package);
        tabLayout = findViewById(R.id.tablayout_package);
        downloadLayout = findViewById(R.id.layout_download);
        progressBar = findViewById(R.id.progressBar_download);
        titleText = findViewById(R.id.txt_title_download);
        progressBar.setMax(100);
        downloadManager = (DownloadManager) G.context.getSystemService(Context.DOWNLOAD_SERVICE);
        setUpViewPager();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only when the activity was opened with the "package" extra does going back open
                // MainActivity first; either way the activity finishes.
                if (packageIntent == null || packageIntent.equals("")) {

                } else {
                    Intent intent = new Intent(Package_Activity.this, MainActivity.class);
                    startActivity(intent);

                }
                finish();
            }
        });

    }

    /**
     * Advances the queue after a completed item, and is only called while more than one item is
     * queued, so the list is not empty after the head is removed. Update mode just starts
     * updateFile on the new head. Download mode bumps completedCount, so with 3 queued the tab
     * shows "1 / 3" after the first file. It then starts the next download and its polling.
     */
    private void onQueue(String mtab) {

        if (mtab.equals(UPDATEDOCUMENT)) {
            pendingGroups.remove(0);
            listManager.updateFile(pendingGroups.get(0), mtab);

        } else {
            pendingGroups.remove(0);

            if (mtab.equals(ALLDOCUMENT)) {
                completedCount = completedCount + 1;
                allDocumentTab.txt_downloaded.setText(completedCount + " / " + totalCount);
            } else if (mtab.equals(NOTDOWNLOADED)) {
                completedCount = completedCount + 1;
                notDownloadTab.txt_downloaded.setText(completedCount + " / " + totalCount);
            }
            downloading = true;
            listManager.downloadFile(G.PDF_PATH + pendingGroups.get(0).pdfName, pendingGroups.get(0).title, pendingGroups.get(0).desc, pendingGroups.get(0), listManager.getTabSelected());
            percentDownload(pendingGroups.get(0).title, pendingGroups.get(0).pdfName);
        }
    }

    /**
     * Keeps the response in searchResult, which getListQueue, downloadCompleteRunnable and
     * onResume read later, and refreshes each tab that has already been bound.
     */
    private void onResponseDta(M_GetSearch result) {
        searchResult = result;
        if (notDownloadTab != null) {
            notDownloadTab.getListNotDownload(searchResult.groups);
        }
        if (updateTab != null) {
            updateTab.getListUpadate(searchResult.groups);
        }

        if (allDocumentTab != null) {
            allDocumentTab.getListDocument(searchResult.groups);
        }
    }

    /**
     * Runs on the main thread through handler; shows the current title and the percentage.
     */
    private void setProgrees(String text, String status, int pro) {

        progressBar.setProgress(pro);
        titleText.setText(text);
    }


    /**
     * Pages map as 0 all documents, 1 update, 2 not downloaded, and getPageTitle and getlayoutid
     * must keep the same order.
     */
    private void setUpViewPager() {
        viewPager.setAdapter(new SelfInflatingPagerAdapter() {
            @Override
            public void binview(View view, int position) {
                super.binview(view, position);
                // Binding the not-downloaded page is what triggers the network load, so the list
                // is fetched when that page is created.
                if (view instanceof Tab_NotDownload) {
                    notDownloadTab = (Tab_NotDownload) view;
                    notDownloadTab.mPackageActivity = Package_Activity.this;
                    getPackage();
                }
                if (view instanceof Tab_Update) {
                    updateTab = (Tab_Update) view;
                    updateTab.mPackageActivity = Package_Activity.this;

                }
                if (view instanceof Tab_AllDocument) {
                    allDocumentTab = (Tab_AllDocument) view;
                    allDocumentTab.mPackageActivity = Package_Activity.this;

                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 2) {
                    return "دانلود نشده";
                } else if (position == 1) {
                    return "آپدیت";

                } else {
                    return "تمام مطالب";

                }
            }

            @Override
            public int getlayoutid(int position) {
                if (position == 2) {
                    return R.layout.tab_notdownloaded;
                } else if (position == 1) {
                    return R.layout.tab_update;

                } else {
                    return R.layout.tab_alldocument;

                }
            }
        });

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                animateTabTextColor(tab, true, 500);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Replaces each tab's default view with a MyTextView from custom_tab, carrying the
        // adapter's title, which animateTabTextColor later casts back.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LayoutInflater li = LayoutInflater.from(G.context);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customView = li.inflate(R.layout.custom_tab, null, false);
            MyTextView tv = (MyTextView) customView;
            tab.setCustomView(tv);
            tv.setText(viewPager.getAdapter().getPageTitle(i));

        }
        // Opens on the not-downloaded page. An offscreen limit of 3 covers all pages, so the tab
        // references kept in binview stay attached.
        viewPager.setCurrentItem(2);
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds the queue for the given tab with a fresh ListManager. Update mode queues groups
     * whose file exists locally and for which checkUpdate reports a newer version, then starts
     * updateFile on the first. Otherwise it queues groups whose file is absent, shows "0/N" on the
     * calling tab and starts the first download with polling. An empty queue only shows a toast.
     */
    public void getListQueue(String mTab) {
        pendingGroups.clear();
        listManager = new ListManager(this, Package_Activity.this);
        if (mTab.equals(UPDATEDOCUMENT)) {
            for (M_Group group : searchResult.groups) {
                if (listManager.checkFile(group.pdfName)) {
                    if (listManager.checkUpdate(group.id, group.pdfName)) {
                        pendingGroups.add(group);
                    }
                }
            }
            if (pendingGroups.size() > 0) {
                listManager.updateFile(pendingGroups.get(0), mTab);
            } else {
                G.Toast("مطلبی برای دانلودوجود ندارد");
            }
        } else {
            if (searchResult != null) {
                for (M_Group group : searchResult.groups) {
                    if (!listManager.checkFile(group.pdfName)) {
                        pendingGroups.add(group);
                    }
                }
            }

            // For example, 5 groups with 2 already on disk gives totalCount 3 and a label of
            // "0/3".
            totalCount = 0;
            completedCount = 0;
            totalCount = pendingGroups.size();
            if (mTab.equals(NOTDOWNLOADED)) {
                notDownloadTab.txt_downloaded.setVisibility(View.VISIBLE);
                notDownloadTab.txt_downloaded.setText("0/" + totalCount);

            } else if (mTab.equals(ALLDOCUMENT)) {
                allDocumentTab.txt_downloaded.setVisibility(View.VISIBLE);
                allDocumentTab.txt_downloaded.setText("0/" + totalCount);
            }
            if (pendingGroups.size() > 0) {
                downloading = true;
                listManager.downloadFile(G.PDF_PATH + pendingGroups.get(0).pdfName, pendingGroups.get(0).title, pendingGroups.get(0).desc, pendingGroups.get(0), mTab);
                percentDownload(pendingGroups.get(0).title, pendingGroups.get(0).pdfName);
            } else {
                G.Toast("مطلبی برای دانلودوجود ندارد");
            }
        }


    }


    @Override
    public void onBackPressed() {
        // Starts MainActivity and finishes only when opened with the "package" extra;
        // super.onBackPressed runs in both cases.
        if (packageIntent == null || packageIntent.equals("")) {
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packeage_activity);
        // Created before initView so onPause and onDestroy always have a listManager to query,
        // even before any queue is built.
        listManager = new ListManager(this, Package_Activity.this);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // packageIntent stays null unless the "package" extra holds exactly "package", which
            // is what the back handlers test.
            if ("package".equals(extras.getString("package"))) {
                packageIntent = extras.getString("package");
            }
        }
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered here and unregistered in onDestroy, so completion broadcasts are received for
        // the whole life of the activity.
        registerReceiver(downloadReceiver, intentFilter);
        initView();
        // Lets other code close this activity by running G.runnablePackage.
        G.runnablePackage = new Runnable() {
            @Override
            public void run() {
                Package_Activity.this.finish();
            }
        };
    }

    /**
     * A download still reported as "STATUS_RUNNING" is cancelled, and any remaining queue is
     * dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
        if (listManager.Check_Download_Status(listManager.getDownloadId()) != null) {
            if (listManager.Check_Download_Status(listManager.getDownloadId()).equals("STATUS_RUNNING")) {
                stopDownload();
            }
        }
        if (pendingGroups.size() > 0) {
            pendingGroups.clear();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (listManager.Check_Download_Status(listManager.getDownloadId()) != null) {
            if (listManager.Check_Download_Status(listManager.getDownloadId()).equals("STATUS_RUNNING")) {
                stopDownload();
            }
        }
        if (pendingGroups.size() > 0) {
            pendingGroups.clear();
        }
    }

    /**
     * A completion broadcast is handled only while neither isPackage nor cancelBroadcast is set.
     * It hands the file to listManager.encryptionFile together with downloadCompleteRunnable and
     * clears the pending file name.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isPackage && !cancelBroadcast) {
                listManager.encryptionFile(downloadCompleteRunnable);
                downloadingFileName = null;
            }
        }
    };
    /**
     * Refreshes the list of whichever tab the queue was started from, then either advances the
     * queue or, once only the finished item remains, resets both download buttons to state 1.
     */
    Runnable downloadCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            G.Toast("Download Complete");

            if (listManager.getTabSelected().equals(NOTDOWNLOADED) && notDownloadTab != null) {

                notDownloadTab.getListNotDownload(searchResult.groups);
            }
            if (listManager.getTabSelected().equals(ALLDOCUMENT) && allDocumentTab != null) {

                allDocumentTab.getListDocument(searchResult.groups);
            }
            if (listManager.getTabSelected().equals(UPDATEDOCUMENT) && updateTab != null) {

                updateTab.getListUpadate(searchResult.groups);
            }
            // More than one entry means another item waits behind the one just finished; with a
            // single entry the queue is done and the tabs' buttons offer download-all again.
            if (pendingGroups.size() > 1) {
                onQueue(listManager.getTabSelected());
            } else {
                if (notDownloadTab != null) {
                    notDownloadTab.stateBtnDownload(1);
                }
                if (allDocumentTab != null) {
                    allDocumentTab.stateBtnDownload(1);
                }
            }
            downloading = false;
        }
    };


    /**
     * Cleanup for a failed, paused or vanished download: it removes the entry from
     * DownloadManager, deletes the partial file, empties the queue and hides the progress area. It
     * also returns the download buttons to state 1.
     */
    public Runnable runnableFailDownload = new Runnable() {
        @Override
        public void run() {
            listManager.removeDownload(listManager.getDownloadId());
            downloading = false;
            (new File(G.FOLDER + "tmp/" + downloadingFileName)).delete();
            downloadingFileName = null;
            pendingGroups.clear();
            downloadLayout.setVisibility(View.GONE);
            progressBar.setProgress(0);
            titleText.setText("");
            if (notDownloadTab != null) {
                notDownloadTab.stateBtnDownload(1);
            }
            if (allDocumentTab != null) {
                allDocumentTab.stateBtnDownload(1);
            }
        }
    };

    Handler handler = new Handler();
    /**
     * Posted by the polling thread when the download reports success, to hide and reset the
     * progress area.
     */
    Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            downloadLayout.setVisibility(View.GONE);
            progressBar.setProgress(0);
            titleText.setText("");
        }
    };

    /**
     * Shows the progress area and starts a background thread that polls the download id current in
     * listManager. The one-element array is a flag the inner runnable can change; it hides the
     * downloading field of the same name.
     */
    public void percentDownload(final String title, final String filename) {
        downloadPercent = 0;
        final boolean[] downloading = {true};
        final long downloadId = listManager.getDownloadId();
        downloadLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        downloadingFileName = filename;
        // Polls the DownloadManager until the download succeeds, fails or pauses
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (downloading[0]) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = listManager.downloadManager.query(q);
                    cursor.moveToFirst();
                    // An empty query result means the download no longer exists in
                    // DownloadManager, so it is treated as a failure and the thread exits.
                    if (cursor.getCount() == 0) {
                        downloading[0] = false;
                        handler.post(runnableFailDownload);
                        cursor.close();
                        return;
                    }
                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // Status strings come from listManager.Check_Download_Status and are matched
                    // literally or by prefix, so they must keep the same text.
                    String status = listManager.Check_Download_Status(downloadId);

                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading[0] = false;
                        handler.post(hideProgressRunnable);

                    } else {
                        // Any paused or failed status ends polling and posts runnableFailDownload;
                        // a paused download is not resumed.
                        if (status != null && status.equals("STATUS_PAUSEDPAUSED_WAITING_FOR_NETWORK")) {
                            downloading[0] = false;
                            handler.post(runnableFailDownload);
                        } else if (status != null && status.startsWith("STATUS_FAILEDERROR")) {
                            downloading[0] = false;
                            handler.post(runnableFailDownload);
                        } else if (status != null && status.startsWith("STATUS_PAUSED")) {
                            downloading[0] = false;
                            handler.post(runnableFailDownload);
                        } else {
                            // Multiplying by 100L keeps the math in long so large sizes cannot
                            // overflow before dividing: 512000 of 2048000 bytes gives 51200000 /
                            // 2048000 = 25.
                            downloadPercent = (int) ((bytes_downloaded * 100L) / bytes_total);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    setProgrees(title, listManager.Check_Download_Status(downloadId), downloadPercent);
                                }
                            });
                        }
                    }
                    cursor.close();
                }
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back clears isPackage and the cancelBroadcast that leaving set, so completion
        // broadcasts are handled again, and each bound tab rebuilds its list.
        isPackage = false;
        cancelBroadcast = false;
        if (notDownloadTab != null && searchResult != null) {
            notDownloadTab.getListNotDownload(searchResult.groups);

        }
        if (updateTab != null && searchResult != null) {
            updateTab.getListUpadate(searchResult.groups);

        }

        if (allDocumentTab != null && searchResult != null) {
            allDocumentTab.getListDocument(searchResult.groups);

        }

    }

    /**
     * Sets cancelBroadcast so the completion broadcast of this download is ignored, posts the
     * failure cleanup, then calls percentDownload again with no title or file name.
     */
    public void stopDownload() {
        cancelBroadcast = true;
        handler.post(runnableFailDownload);
        percentDownload(null, null);
    }
}
