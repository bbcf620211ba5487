/*
 * Shows a video list: a horizontal strip of categories fetched from the server under parent 31,
 * and a vertical list of items fetched one page at a time for G.id_parent. After a 300 ms delay,
 * onCreateView sets up the views and calls initializeCat. Its result, on the UI thread, fills the
 * strip and calls InitializeList for page 1. Scrolling to the end then asks for further pages, and
 * G.videoRunnable restarts the list from page 1. Network work runs on plain threads, and results
 * come back through Handlers created in UI callbacks. The shared G.result flag tells the 15 s
 * timeouts whether a response arrived, and both error views retry by calling initializeCat again.
 */
package com.gardavan.igp2.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gardavan.igp2.AdapterItemsCat;
import com.gardavan.igp2.EndlessRecyclerOnScrollListener;
import com.gardavan.igp2.G;
import com.gardavan.igp2.ItemsCats;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;
import com.gardavan.igp2.adapters.RVAdapter_details;
import com.gardavan.igp2.helper.Cell_RV_Details;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_Video extends Fragment {

    View rootView;
    RecyclerView tabRecycler;
    Handler errorHandler;
    RVAdapter_details detailsAdapter;
    RelativeLayout loadingLayout;
    RelativeLayout noNetworkLayout, noDataLayout;
    private LinearLayoutManager llm;
    Handler timeoutHandler;
    JSONObject categoriesJson;

    LinearLayoutManager catLayoutManager;
    AdapterItemsCat catAdapter;
    RecyclerView catRecycler;

    FrameLayout mainFrame;
    int selectedCategory = 0;
    String searchQuery = "";
    String searchText = "";
    /**
     * Rows shown by detailsAdapter. InitializeList appends each page here and a restart clears it,
     * so the adapter is notified after every change.
     */
    List<Cell_RV_Details> cells = new ArrayList<>();
    /**
     * Created with the fragment. It delays the first setup by 300 ms and each restart from
     * G.videoRunnable by 100 ms.
     */
    Handler delayHandler = new Handler();
    private JSONArray products = null;

    /**
     * Next page to request, starting at 1. The end-of-list listener raises it by one and a restart
     * sets it back to 1.
     */
    private int page = 1;
    /**
     * Counts page-1 loads. Each response compares its own copy with this count to learn whether
     * the list was restarted after it was requested.
     */
    private int listLoads = 0;
    String categoriesUrl = G.SERVER + "db_get_categories.php";
    /**
     * Backs catAdapter. initializeCat replaces its contents and the retry taps clear it.
     */
    List<ItemsCats> categories = new ArrayList<>();
    /**
     * JSON keys read from each element of the "groups" array in a response.
     */
    private static final String TAG_NAME = "title";
    private static final String TAG_ID = "id";
    private static final String TAG_CAT = "cat";
    private static final String TAG_DATE = "date";
    private static final String TAG_PAGE_COUNT = "pageCount";
    private static final String TAG_PRICE_TYPE = "type";
    private static final String TAG_PDF_NAME = "pdfName";
    private static final String TAG_VOLUME_PDF = "sizePDF";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_DESC = "desc";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_DOCUMENT = "groups";

    private JSONObject currentItem;


    /**
     * Looks up the views in rootView and binds both recyclers to adapters over the shared cells
     * and categories lists. It must run before any load or error method, since those use the
     * views, errorHandler and adapters set here.
     */
    private void InitializeLayout() {

        tabRecycler = rootView.findViewById(R.id.rv_tab);
        catRecycler = rootView.findViewById(R.id.rv_cat);

        loadingLayout = rootView.findViewById(R.id.loading);
        noDataLayout = rootView.findViewById(R.id.retrybtn_nodata);
        noNetworkLayout = rootView.findViewById(R.id.retrybtn_noNetwork);
        mainFrame = rootView.findViewById(R.id.frmMain);

        errorHandler = new Handler();

        // llm is kept in a field so that the end-of-list listener built in InitializeList can be
        // made on it.
        llm = new LinearLayoutManager(G.context.getApplicationContext());
        tabRecycler.setLayoutManager(llm);
        detailsAdapter = new RVAdapter_details(cells);
        tabRecycler.setAdapter(detailsAdapter);
        tabRecycler.setHasFixedSize(true);

        catRecycler.setHasFixedSize(true);
        // Categories scroll horizontally and are not reversed.
        catLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        catRecycler.setLayoutManager(catLayoutManager);
        catAdapter = new AdapterItemsCat(categories);
        // Each category cell is inflated from catt_layout.
        catAdapter.layoutID = R.layout.catt_layout;
        catRecycler.setAdapter(catAdapter);
    }

    /**
     * Requests the current page of items in category and appends them to cells. Only page 1 clears
     * G.result and shows the loading view, so a later page loads quietly behind the rows already
     * shown.
     */
    private void InitializeList(final int category) {
        noNetworkLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        if (page == 1) {
            G.result = false;
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // a first page starts the list again; later pages belong to the same start
        final int load = page == 1 ? ++listLoads : listLoads;


        // Each call posts its own timeout and drops the one an earlier call left. After 15000 ms
        // (15 s) it shows the no-data view if G.result is still false; later pages do not clear
        // G.result, so once page 1 has succeeded their timeouts do nothing.
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            public void run() {

                if (!G.result) {
                    showError_no_data();
                }
            }
        }, 15000);
        // Made on the calling thread, which is a UI callback in every call here, so the posts
        // below run there and may touch views.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONParser jParser = new JSONParser();
                // The page field is read when the thread runs, not when InitializeList was called.
                // The request carries an md5 code of the device id plus a fixed suffix, the device
                // id, the page, permission=1, the category and an empty query.
                final JSONObject jObject = jParser.getJSONFromUrl(G.SERVER + "getContents.php?code=" + G.md5(G.android_id
                        + "SALT_PLACEHOLDER") + "&device=" + G.android_id + "&page=" + page + "&permission=1&category=" + category + "&query=");

                // A null response posts nothing. On page 1 only the timeout then reacts, with the
                // no-data view; on later pages nothing changes.
                if (jObject != null) {
                    try {
                        Log.d("All Products: ", jObject.toString());
                        // Set off the UI thread as soon as a response is in, before parsing, so a
                        // parse failure below still leaves it true and the catch shows the error
                        // instead of the timeout.
                        G.result = true;
                        JSONArray products = jObject.getJSONArray(TAG_DOCUMENT);
                        final List<Cell_RV_Details> rows = new ArrayList<>();
                        // Each row is built fully off the UI thread, and cells is only touched in
                        // the post. A missing key throws and drops the whole page.
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject currentItem = products.getJSONObject(i);

                            Cell_RV_Details da = new Cell_RV_Details();
                            da.setId(currentItem.getString(TAG_ID));
                            da.setTitle(currentItem.getString(TAG_NAME));
                            da.setImage(currentItem.getString(TAG_IMAGE));
                            da.setPrice_type(currentItem.getString(TAG_PRICE_TYPE));
                            // Every row gets the fixed value "0" here and "2" from setType below,
                            // not values from the response.
                            da.setIsStudyOffline("0");
                            da.setFile_name(currentItem.getString(TAG_PDF_NAME));
                            da.setCat(currentItem.getString(TAG_CAT));
                            da.setDate(currentItem.getString(TAG_DATE));
                            da.setDesc(currentItem.getString(TAG_DESC));
                            da.setSize(currentItem.getString(TAG_VOLUME_PDF));
                            da.setType("2");

                            rows.add(da);
                        }
                        // Example: page 1 makes listLoads 1 and load 1, and a scroll asks for page
                        // 2 with load 1. A restart then sets page to 1, making listLoads 2. A
                        // page-2 response arriving after that still carries load 1 and is dropped,
                        // while the new page 1 with load 2 is kept.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // a page of a list restarted since is dropped
                                if (load != listLoads)
                                    return;
                                cells.addAll(rows);
                                loadingLayout.setVisibility(View.GONE);

                                G.result = true;
                                detailsAdapter.notifyDataSetChanged();

                                // The end-of-list listener is set only after a first page arrives;
                                // later pages keep that listener.
                                if (page == 1) {
                                    tabRecycler.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            // The listener's own page count is not used. The
                                            // fragment's page field advances instead, and the next
                                            // page is requested for the current G.id_parent.
                                            page = page + 1;
                                            InitializeList(G.id_parent);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        // On page 1, a response that fails to parse shows the no-data view and
                        // removes the scroll listener, so no further pages are requested for that
                        // list. On later pages the error is only printed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (page == 1) {

                                    showError_no_data();
                                    loadingLayout.setVisibility(View.GONE);
                                    tabRecycler.setOnScrollListener(null);

                                }
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches the child categories of 31 off the UI thread. On the UI thread it then fills the
     * strip, starts the item list and sets G.videoRunnable. Its 15 s check shows the no-network
     * view, not the no-data view, if G.result is still false.
     */
    private void initializeCat() {

        noDataLayout.setVisibility(View.GONE);
        if (page == 1) {
            G.result = false;
            loadingLayout.setVisibility(View.VISIBLE);
        }


        // This one handler carries the timeout and every post below, so removing its callbacks in
        // the last post cancels the timeout.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (!G.result) {
                    showError_no_network();
                }
            }
        }, 15000);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONParser jParser = new JSONParser();

                    // get JSON data from URL
                    categoriesJson = jParser.getJSONFromUrl(categoriesUrl + "?code=" + G.md5(G.android_id
                            + "SALT_PLACEHOLDER") + "&device=" + G.android_id + "&ParentId=" + 31);

                    JSONArray categoryArray = categoriesJson.getJSONArray(TAG_DOCUMENT);
                    final List<ItemsCats> cats = new ArrayList<>();
                    // The strip starts with an "All" entry whose id, 31, is the same parent the
                    // item list loads first.
                    cats.add(new ItemsCats(31, "All", "icon_video_s.png", 1));

                    // looping through all categories
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject c = categoryArray.getJSONObject(i);
                        // Storing each json item in variable
                        final int cat_ID = c.getInt(TAG_ID);
                        final String cat_title = c.getString(TAG_NAME);
                        final String cat_image = c.getString(TAG_IMAGE);
                        // An entry with id 0 adds no category and shows the no-data view instead;
                        // the rest of the array is still read.
                        if (cat_ID == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            });

                        } else {
                            cats.add(new ItemsCats(cat_ID, cat_title, cat_image, 0));
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // the categories are in, so their timeout is dropped; they replace any
                            // that an earlier request left
                            handler.removeCallbacksAndMessages(null);
                            G.result = true;
                            categories.clear();
                            categories.addAll(cats);

                            // G.id_parent is read at this moment. onCreateView and both retry taps
                            // set it to 31 before calling initializeCat.
                            InitializeList(G.id_parent);

                            catAdapter.notifyDataSetChanged();

                            // Stored for other code to run. When run, it stops scrolling and, 100
                            // ms later, sets G.strRunnable, clears the rows and reloads from page
                            // 1 for the current G.id_parent.
                            G.videoRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    tabRecycler.stopScroll();

                                    delayHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            G.strRunnable = "tab_guide_online";

                                            // The rows are cleared and notified before page is
                                            // reset. Page 1 then raises listLoads, so responses
                                            // still arriving for the old list are dropped.
                                            cells.clear();
                                            detailsAdapter.notifyDataSetChanged();
                                            page = 1;
                                            InitializeList(G.id_parent);
                                        }
                                    }, 100);
                                }
                            };
                        }
                    });

                } catch (final Exception e) {
                    // Any failure, including a null response or a missing key, hides the loading
                    // view and shows the no-network view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            showError_no_network();
                        }
                    });

                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab11, container, false);

        // The view is returned at once and set up 300 ms later; until then the adapters, error
        // handler and views fields are null.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InitializeLayout();
                // Offline, only the no-network view shows, and its tap runs initializeCat once the
                // connection is back.
                if (!G.isInternetAvailable()) {
                    showError_no_network();
                } else {
                    try {
                        cells.clear();
                        page = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    categories.clear();
                    // Parent 31 is the one the strip's "All" entry and the first item list use.
                    G.id_parent = 31;
                    initializeCat();
                }
            }
        }, 300);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        try {

            // A G.cellPosition other than -1 is a row position to redraw; resetting it to -1 keeps
            // the next onStart from redrawing it again. Before the delayed setup detailsAdapter is
            // null, and the exception is printed and ignored.
            if (G.cellPosition != -1) {
                detailsAdapter.notifyItemChanged(G.cellPosition);
                G.cellPosition = -1;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Posted on errorHandler, so any thread may call it. It swaps the loading and no-network views
     * for the no-data view.
     */
    public void showError_no_data() {
        errorHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    loadingLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    // A tap starts over from the categories: both lists are emptied and notified,
                    // and initializeCat runs for parent 31. While offline, the no-network view
                    // shows instead.
                    noDataLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            if (!G.isInternetAvailable()) {

                                showError_no_network();
                            } else {
                                categories.clear();
                                cells.clear();
                                catAdapter.notifyDataSetChanged();
                                detailsAdapter.notifyDataSetChanged();
                                G.id_parent = 31;
                                initializeCat();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Leaves the no-data view as it is. Its tap restarts from the categories once online, and
     * while offline it just posts this view again.
     */
    public void showError_no_network() {
        errorHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!G.isInternetAvailable()) {

                                showError_no_network();
                            } else {
                                categories.clear();
                                cells.clear();
                                catAdapter.notifyDataSetChanged();
                                detailsAdapter.notifyDataSetChanged();
                                G.id_parent = 31;
                                initializeCat();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
