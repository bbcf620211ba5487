/*
 * Lists the documents of one category, page by page. onCreate builds the RecyclerView and its
 * adapter over the items list, reads the category id and name from the intent, and starts the
 * first fetch. InitializeList requests a page on a worker thread, turns the "groups" array into
 * Cell_RV_Details objects and posts them to the main thread, where they are appended to items.
 * After the first page loads, a scroll listener raises page and calls InitializeList again. A
 * 15-second check on G.result and two retry layouts handle pages that never arrive.
 */
package com.gardavan.igp2.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavan.igp2.EndlessRecyclerOnScrollListener;
import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;
import com.gardavan.igp2.adapters.RVAdapter_details;
import com.gardavan.igp2.helper.Cell_RV_Details;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Details_sub_category_activity extends Master {


    /**
     * Keys of each object in the server's "groups" array, read one by one in InitializeList; note
     * that TAG_PRICE_TYPE reads the key "type".
     */
    private static final String TAG_SUCCESS = "success",
            TAG_ID = "id",
            TAG_NAME = "title",
            TAG_IMAGE = "image",
            TAG_DESC = "desc",
            TAG_PDF_NAME = "pdfName",
            TAG_VOLUME_PDF = "sizePDF",
            TAG_DATE = "date",
            TAG_PAGE_COUNT = "pageCount",
            TAG_PRICE_TYPE = "type",
            TAG_DOCUMENT = "groups";
    String categoriesUrl = G.SERVER + "db_get_categories.php";
    /**
     * Backing list handed to the adapter; only the main-thread runnable in InitializeList changes
     * it, and it calls notifyDataSetChanged afterwards.
     */
    List<Cell_RV_Details> items = new ArrayList<>();
    RVAdapter_details adapter;
    RecyclerView recyclerView;
    RelativeLayout noNetworkLayout;
    RelativeLayout noDataLayout;
    LinearLayoutManager layoutManager;
    TextView categoryTitle;
    private RelativeLayout loading;
    Bundle bundle;
    int parentId;
    String parentName;
    /**
     * Page number sent with each request, starting at 1. The scroll listener raises it and nothing
     * resets it, so a retry fetches the current page again.
     */
    int page = 1;
    /**
     * Created with the activity on the main thread; the showError methods post through it so that
     * they can be called from the watchdog or from worker code.
     */
    Handler handler = new Handler();


    /**
     * Written by the worker thread while it parses, and not read anywhere else in this class.
     */
    private JSONArray products = null;
    private JSONObject currentItem;

    /**
     * Must run before getBundle, which writes categoryTitle, and before InitializeList, which uses
     * the adapter and the layouts.
     */
    private void InitializeLayout() {
        recyclerView = findViewById(R.id.rv_details_category);
        loading = findViewById(R.id.loading);
        layoutManager = new LinearLayoutManager(G.context.getApplicationContext());
        noDataLayout = findViewById(R.id.retrybtn_nodata);
        noNetworkLayout = findViewById(R.id.retrybtn_noNetwork);
        categoryTitle = findViewById(R.id.txt_category);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new RVAdapter_details(items);
        adapter.listType = 2;
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void getBundle() {

        // bundle is used without a null check, so the intent must carry a "Bundle" extra; a
        // missing ID_Parent reads as 0 and is sent as the category.
        bundle = getIntent().getBundleExtra("Bundle");
        parentId = bundle.getInt("ID_Parent");
        parentName = bundle.getString("Name_Parent");
        categoryTitle.setText(bundle.getString("Name_Parent"));
    }

    private void InitializeList() {
        noNetworkLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        // G.result is shared static state and only a first-page request clears it. Later pages can
        // only start after page 1 succeeded, which set it true, so for them the check below
        // normally finds it true and does nothing.
        if (page == 1) G.result = false;

        // Watchdog: if no response has set G.result within 15,000 ms, it shows the no-data layout.
        // It is never removed, so each call adds one more pending check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!G.result) {
                    showError_no_data();
                }
            }
        }, 15000);


        final Handler my_handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getting JSON string from URL
                JSONParser jParser = new JSONParser();
                // The request sends a code made with G.md5 from the device id joined to a fixed
                // string, plus the device id, page, category id and an empty query. A null result
                // leaves the screen as it is and leaves the watchdog to report it.
                JSONObject json = jParser.getJSONFromUrl(G.SERVER + "getContents.php?code=" + G.md5(G.android_id + "YOUR_SECRET_SALT") + "&device=" + G.android_id + "&page=" + page + "&category=" + parentId + "&query=");

                if (json != null) {
                    try {
                        Log.d("All Products: ", json.toString());

                        // Set as soon as the response is non-null, before parsing, so the watchdog
                        // stays quiet even when parsing fails; the catch below handles that case
                        // instead.
                        G.result = true;
                        // Getting Array of Products
                        products = json.getJSONArray(TAG_DOCUMENT);
                        // Filled off the main thread and handed to items only inside the posted
                        // runnable, so the adapter never sees a half-filled list.
                        final List<Cell_RV_Details> cells = new ArrayList<>();


                        // looping through All Products
                        for (int i = 0; i < products.length(); i++) {
                            // A missing key throws and aborts the rest of the page, which then
                            // adds nothing to items.
                            currentItem = products.getJSONObject(i);

                            Cell_RV_Details cell = new Cell_RV_Details();
                            cell.setId(currentItem.getString(TAG_ID));
                            cell.setTitle(currentItem.getString(TAG_NAME));
                            cell.setPrice_type(currentItem.getString(TAG_PRICE_TYPE));
                            cell.setImage(currentItem.getString(TAG_IMAGE));
                            cell.setDesc(currentItem.getString(TAG_DESC));
                            // The category comes from the parent name rather than from the server;
                            // the offline flag and type are fixed at "0" and "1".
                            cell.setCat(parentName);
                            cell.setIsStudyOffline("0");
                            cell.setFile_name(currentItem.getString(TAG_PDF_NAME));
                            cell.setPageCount(currentItem.getString(TAG_PAGE_COUNT));
                            cell.setSize(currentItem.getString(TAG_VOLUME_PDF));
                            cell.setDate(currentItem.getString(TAG_DATE));
                            cell.setType("1");

                            cells.add(cell);
                        }

                        // my_handler was created where InitializeList runs, which is on the main
                        // thread, so the view and adapter changes below happen there.
                        my_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // items backs the adapter, so pages accumulate in order; a first
                                // page replaces what an earlier attempt left.
                                if (page == 1)
                                    items.clear();
                                items.addAll(cells);
                                loading.setVisibility(View.GONE);
                                G.result = true;
                                adapter.notifyDataSetChanged();
                                // The listener is installed only once, with the first page; each
                                // load-more raises page and fetches again, and the page number the
                                // listener passes in is not used.
                                if (page == 1) {
                                    recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            page++;
                                            InitializeList();
                                        }
                                    });
                                }
                            }
                        });

                    } catch (Exception e) {
                        // A failed first page shows the retry layout and detaches the scroll
                        // listener; a failed later page changes nothing on screen.
                        my_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (page == 1) {
                                    showError_no_data();
                                    loading.setVisibility(View.GONE);
                                    recyclerView.setOnScrollListener(null);
                                }
                            }
                        });
                        e.printStackTrace();
                    }
                }

            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every resume, so with no connection the no-network layout
        // appears even though the first fetch has already started.
        if (!G.isInternetAvailable())
            showError_no_network();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_sub_category);


        // The layout comes first, then getBundle, which writes categoryTitle and sets parentId,
        // and then the fetch, which needs both parentId and the adapter.
        InitializeLayout();

        getBundle();


        InitializeToolbar();
        InitializeMenu();


        // InitializeList hides this again on success or when the first page fails.
        loading.setVisibility(View.VISIBLE);

        InitializeList();


    }

    /**
     * Shows the retry layout for missing data; tapping it shows loading again and then either
     * reports no network or fetches the current page again.
     */
    public void showError_no_data() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loading.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loading.setVisibility(View.VISIBLE);

                            if (!G.isInternetAvailable()) showError_no_network();
                            else InitializeList();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the no-data case, this leaves noDataLayout as it is and does not show loading again
     * when the user retries.
     */
    public void showError_no_network() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loading.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!G.isInternetAvailable()) showError_no_network();
                            else InitializeList();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
