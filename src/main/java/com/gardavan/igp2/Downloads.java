/*
 * A screen that lists the newest 15 rows of the DownloadManager table in G.myDB, through an
 * RVAdapter using the rv_item layout. onCreate builds the toolbar, drawer, fonts and list views.
 * Each onResume and each pull-to-refresh then reruns the query, clears items, refills it and
 * notifies the adapter. When the table is empty, a toast is shown and the screen is closed.
 */
package com.gardavan.igp2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavan.igp2.activities.Master;

import java.util.ArrayList;
import java.util.List;

public class Downloads extends Master implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    RelativeLayout loadingLayout;
    RVAdapter adapter;
    List<Items> items;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    TextView pageTitle;
    int startIndex = 0, totalCount = 0, loadedCount = 0;
    private List<Items> persons;
    private int scrollViewPos;
    boolean hasMore = true;
    int currentPage = 1;
    String query = "";

    /**
     * Must run after setContentView, since every findViewById here needs the viewcat layout.
     */
    private void InitializeLayout() {

        recyclerView = findViewById(R.id.rv);
        loadingLayout = findViewById(R.id.loading);
        swipeRefresh = findViewById(R.id.swrefresh);
        pageTitle = findViewById(R.id.pgtitle);

        swipeRefresh.setOnRefreshListener(this);
        pageTitle.setText("دانلود ها");

        recyclerView.setHasFixedSize(true);
        // Reads G.context, which onCreate assigns just before this method runs; swapping those
        // steps would pass a stale or null context.
        layoutManager = new LinearLayoutManager(G.context.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        adapter = new RVAdapter(items);
        adapter.layoutID = R.layout.rv_item;
        recyclerView.setAdapter(adapter);

    }

    private void loadDownloads() {
        int id, appid, status;
        String title, image, file;

        // The list is emptied first, so repeated loads replace the rows instead of appending
        // duplicates.
        items.clear();

        Cursor cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` ORDER BY `id` DESC LIMIT 15", null);
        // On an empty result moveToFirst returns false and getCount is 0, so the else branch runs
        // and no column is read.
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            if (cursor != null) {
                do {
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                    appid = cursor.getInt(cursor.getColumnIndex("appid"));
                    status = cursor.getInt(cursor.getColumnIndex("status"));
                    file = cursor.getString(cursor.getColumnIndex("file"));
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    image = cursor.getString(cursor.getColumnIndex("image"));

                    // The stored status is shifted up by one before it reaches Items: a stored 0
                    // becomes 1, a stored 1 becomes 2.
                    status = status + 1;

                    items.add(new Items(appid, title, 6, image,status));

                } while (cursor.moveToNext());
            }
        } else {
            G.Toast("هیچ دانلودی تاکنون انجام نشده است");
            // finish only schedules the close, so the code below still runs: the cursor is closed
            // and the loading and refresh views are reset.
            finish();
        }

        cursor.close();
        adapter.notifyDataSetChanged();
        loadingLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewcat);

        // Set before InitializeLayout, which builds the layout manager from G.context.
        G.context = getApplicationContext();

        InitializeToolbar();
        InitializeDrawer();
        InitializeFont();
        InitializeLayout();

    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        items.clear();
        loadDownloads();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first load happens here, and coming back from
        // another screen reloads the list.
        loadDownloads();
    }
}
