/*
 * Lists the apps of one category, or of a search, page by page in a RecyclerView with
 * pull-to-refresh. onCreate reads the id and title from the intent extras, builds the views and
 * calls loadCat for page 1. loadCat fetches on a worker thread and posts the results to the main
 * thread through a Handler, so the items list is only changed on the main thread, right before the
 * adapter is notified. After the first page loads, an endless-scroll listener raises page and
 * calls loadCat again. A refresh resets page to 1 and starts over.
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

public class ViewCat extends Master implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Category id from the extras. The value 0, together with a failed first page, is treated as a
     * search with no result.
     */
    int catId = 0;
    int totalPages = 0, itemCount = 0;
    boolean hasMore = true;
    /**
     * Page number, starting at 1. It is sent to the server and folded into the request code, and
     * it is changed only from main-thread callbacks.
     */
    int page = 1;
    RecyclerView recyclerView;
    RelativeLayout loadingLayout;
    LinearLayoutManager layoutManager;
    List<Items> items;
    RVAdapter adapter;
    private List<Items> persons;
    private int scrollViewPos;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Title from the extras. It is shown as the page title and sent URL-encoded as the q
     * parameter.
     */
    String query = "";
    TextView pageTitle;


    private void InitializeLayout() {
        recyclerView = findViewById(R.id.rv);
        loadingLayout = findViewById(R.id.loading);
        swipeRefresh = findViewById(R.id.swrefresh);
        pageTitle = findViewById(R.id.pgtitle);
        swipeRefresh.setOnRefreshListener(this);
        pageTitle.setText(query);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(G.context.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();
        adapter = new RVAdapter(items);
        adapter.layoutID = R.layout.rv_item;
        recyclerView.setAdapter(adapter);

    }

    private void loadCat(boolean loadingfirstTime) {
        // Only the initial call clears the list and shows the full-screen loading overlay. Refresh
        // and next-page loads pass false and rely on the swipe spinner, or on nothing.
        if (loadingfirstTime==true&&page==1) {
            items.clear();
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // Created on the calling main thread, so the worker's posts run on the main thread.
        final Handler handler = new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONParser jParser = new JSONParser();
                    // The code parameter is G.md5 over the device id, the salt, the page and the
                    // category id, so it differs for each page. The query is URL-encoded as UTF-8,
                    // so a space becomes +.
                    JSONObject post = jParser.getJSONFromUrl(G.SERVER + "getCatApps.php?catID=" + ViewCat.this.catId + "&page=" + ViewCat.this.page
                            + "&code=" + G.md5(G.android_id + "YOUR_API_SALT" + ViewCat.this.page + ViewCat.this.catId) + "&device=" + G.android_id + "&q=" + URLEncoder.encode(query, "UTF-8"));

                    // A null response, or one without an apps array, throws here and ends in the
                    // catch below.
                    JSONArray jsonArray = post.getJSONArray("apps");
                    final List<Items> pageItems = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int id = jsonObject.getInt("id");
                        String title = jsonObject.getString("title");
                        String image = jsonObject.getString("image");
                        int rate = jsonObject.getInt("rate");
                        int price = jsonObject.getInt("price");
                        // Rows are collected off the main thread and appended there, where the
                        // adapter is told once the whole page is in.
                        pageItems.add(new Items(id, title, rate, image, price));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            items.addAll(pageItems);
                            adapter.notifyDataSetChanged();
                            loadingLayout.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            // attach the paging listener once, after the first page
                            if (page == 1) {
                            // setOnScrollListener replaces the previous listener, so each
                            // successful page-1 load, including one after a refresh, installs a
                            // new one.
                            recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                                    @Override
                                    public void onLoadMore(int current_page) {
                                        // The listener's own current_page argument is ignored; the
                                        // activity's page counter drives the request.
                                        ViewCat.this.page++;
                                        loadCat(false);
                                    }
                                });
                            }
                        }
                    });

                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Category 0 with a failed first page means a search that found
                            // nothing, so a toast is shown and the screen closes.
                            if (catId == 0 && page == 1) {
                                G.Toast("جستجو شما نتیجه ای در بر نداشت");
                                finish();
                            }


                            loadingLayout.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            // Dropping the listener stops further page requests after any failure.
                            // Paging resumes only when a later page-1 load succeeds and attaches a
                            // new listener.
                            recyclerView.setOnScrollListener(null);
                        }
                    });

                    e.printStackTrace();
                }

            }
        });
        thread.start();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewcat);
        // Without extras nothing below runs, so the layout is shown with no data and no listeners.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            catId = bundle.getInt("ID");
            query = bundle.getString("title");
            // Set before InitializeLayout, which builds the layout manager from G.context.
            G.context = this.getApplicationContext();
            InitializeToolbar();
            InitializeDrawer();
            InitializeFont();
            InitializeLayout();
            loadCat(true);
        }
    }

    @Override
    public void onRefresh() {
        // The list is cleared and the adapter notified before fetching, so the old rows disappear
        // at once. loadCat(false) skips the overlay because the swipe spinner is already showing.
        page=1;
        items.clear();
        adapter.notifyDataSetChanged();
        loadCat(false);
    }
}
