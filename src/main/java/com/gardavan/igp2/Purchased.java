/*
 * Activity that shows the signed-in user's purchased apps, loaded page by page from the server.
 * loadApps runs the request on a new thread and parses the "apps" array into Items. It then posts
 * back to a Handler on the calling thread, which appends them to the items list shared with
 * RVAdapter. After a successful first page, an endless-scroll listener is attached that advances
 * page and loads again. A failure removes that listener, and a failure on page 1 with nothing
 * loaded shows a toast and closes the activity.
 */
package com.gardavan.igp2;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavan.igp2.activities.Master;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Purchased extends Master implements SwipeRefreshLayout.OnRefreshListener {

    int appCount = 0;
    int retryCount = 0;
    int loadedCount = 0;
    boolean hasMore = true;

    /**
     * One-based page number. The worker thread reads it to build the URL, and the result callback
     * reads it to decide whether to attach the scroll listener.
     */
    int page = 1;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    List<Items> items;
    RVAdapter adapter;
    String message = "";
    LinearLayoutManager layoutManager;
    TextView pageTitle;
    RelativeLayout loadingLayout;

    private List<Items> persons;
    private int scrollViewPos;


    private void InitializeLayout() {

        recyclerView = findViewById(R.id.rv);
        loadingLayout = findViewById(R.id.loading);
        swipeRefresh = findViewById(R.id.swrefresh);
        pageTitle = findViewById(R.id.pgtitle);

        swipeRefresh.setOnRefreshListener(this);
        pageTitle.setText("خریده شده ها");
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(G.context.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        // The adapter keeps this same list instance, so later addAll or clear on items changes
        // what it shows once notifyDataSetChanged is called.
        adapter = new RVAdapter(items);
        adapter.layoutID = R.layout.rv_item;


        recyclerView.setAdapter(adapter);
    }

    private void loadApps(final boolean showprogress) {

        // Only the first full-screen load clears the list and shows the loading overlay; paged
        // loads and refresh leave the overlay hidden.
        if (showprogress && page == 1) {
            items.clear();
            loadingLayout.setVisibility(View.VISIBLE);
        }


        // A Handler made with no arguments binds to the current thread's looper. loadApps is
        // called from onCreate, onRefresh and the scroll callback, so results are applied on the
        // UI thread.
        final Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {


                    JSONParser jParser = new JSONParser();

                    // The query carries the URL-encoded stored email (empty if none), the page,
                    // the device id, and an md5 over email, device id, a fixed string and the page
                    // number, so the code differs for every page.
                    JSONObject json = jParser.getJSONFromUrl(G.SERVER + "getPurchasedApps.php?email=" + URLEncoder.encode(G.prefs.getString("email", ""), "UTF-8") + "&page=" + page + "&code=" + G.md5(G.prefs.getString("email", "") + G.android_id + "PURCHASE_SECRET" + page) + "&device=" + G.android_id);

                    // A reply with no "apps" array throws here, and control goes to the failure
                    // branch below.
                    JSONArray apps = json.getJSONArray("apps");
                    // Rows are collected in a local list off the UI thread; the shared items list
                    // is only changed inside the posted runnable.
                    final List<Items> pageItems = new ArrayList<>();

                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject app = apps.getJSONObject(i);

                        int id = app.getInt("id");
                        String title = app.getString("title");
                        String image = app.getString("image");
                        int rate = app.getInt("rate");
                        int price = app.getInt("price");
                        pageItems.add(new Items(id, title, rate, image, price));
                    }


                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            items.addAll(pageItems);
                            // appCount totals the rows loaded so far. The failure branch uses it
                            // to tell an empty purchase list apart from a later page that failed.
                            appCount += pageItems.size();
                            adapter.notifyDataSetChanged();
                            loadingLayout.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);

                            if (page == 1) {
                                // Attached only after page 1 loads, replacing any earlier
                                // listener. onLoadMore ignores current_page and advances the page
                                // field instead.
                                recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                                    @Override
                                    public void onLoadMore(int current_page) {
                                        page++;
                                        loadApps(false);
                                    }
                                });
                            }


                        }
                    });

                } catch (Exception e) {


                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Nothing was ever loaded and this was the first page, so the list is
                            // treated as empty and the screen closes.
                            if(appCount == 0 && page == 1){
                                G.Toast("برنامه ای در لیست خریداری شده وجود ندارد.");
                                finish();
                            }

                            loadingLayout.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            // Stops further paging until a refresh succeeds on page 1 and attaches
                            // a new listener.
                            recyclerView.setOnScrollListener(null);

                        }
                    });

                    e.printStackTrace();

                }


            }
        };
        Thread t = new Thread(runnable);
        t.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewcat);
        InitializeToolbar();
        InitializeDrawer();
        InitializeFont();

        InitializeLayout();
        loadApps(true);

    }

    @Override
    public void onRefresh() {

        // page is reset before loadApps, so the request and its callback treat this load as a
        // first page and re-attach the scroll listener.
        page = 1;
        items.clear();
        adapter.notifyDataSetChanged();
        loadApps(false);
    }


}
