/*
 * Shows a paged list of book items under a horizontal strip of categories, both filled from server
 * JSON. After a delayed start it first fetches the categories under parent 32, and only when they
 * reach the main thread does it request the first page of items; each later page is requested when
 * the endless scroll listener fires. Fetching and parsing run on plain threads, and the results
 * are posted to main-thread handlers, which alone change productItems, categoryItems, page and
 * listLoads. The shared G.result flag and 15-second checks decide when the no-data or no-network
 * retry view replaces the loading view.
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

public class Tab_Book extends Fragment {

    View rootView;
    RecyclerView productList;
    RecyclerView catList;
    private RelativeLayout loading, nodata, error;
    FrameLayout mainFrame;
    private RVAdapter_details rv_Adapter;
    LinearLayoutManager catLayoutManager;
    /**
     * delayHandler is built with the fragment, on the thread that constructs it; mainHandler and
     * timeoutHandler stay null until InitializeLayout and the first InitializeList create them.
     */
    Handler delayHandler = new Handler(), mainHandler, timeoutHandler;



    /**
     * Backing rows for rv_Adapter; it is only cleared or appended on the main thread, so the list
     * and the adapter's notifications stay in step.
     */
    List<Cell_RV_Details> productItems = new ArrayList<>();

    String categoryListUrl = G.SERVER + "db_get_categories.php";
    private LinearLayoutManager llm;
    /**
     * 1-based page number sent as &page=. It is reset to 1 to restart the list and raised by one
     * on each onLoadMore; the worker thread reads it when it builds the URL.
     */
    private int page = 1;
    /**
     * Counts restarts of the item list. For example, the first start makes it 1, and pages 2 and 3
     * carry 1 too; a restart makes it 2, so a late page-3 reply carrying 1 no longer matches and
     * is dropped.
     */
    private int listLoads = 0;
    /**
     * Keys read from each object in the groups array of a getContents.php reply.
     */
    private static final String TAG_PRICE_TYPE = "type";
    private static final String TAG_DATE = "date";
    private static final String TAG_DESC = "desc";
    private static final String TAG_CAT = "cat";
    private static final String TAG_DOCUMENT = "groups";
    private static final String TAG_ID = "id";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PAGE_COUNT = "pageCount";
    private static final String TAG_NAME = "title";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_PDF_NAME = "pdfName";
    private static final String TAG_VOLUME_PDF = "sizePDF";

    private JSONArray products = null;
    private JSONObject currentProduct;

    JSONObject catResponse;
    /**
     * Backs catAdapter; each successful category fetch replaces its contents, with the All entry
     * first.
     */
    List<ItemsCats> categoryItems = new ArrayList<>();

    String categoryRequestUrl = G.SERVER + "db_get_categories.php";

    AdapterItemsCat catAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container; setup is deferred, so the view is returned
        // at once.
        rootView = inflater.inflate(R.layout.tab11, container, false);

        // Setup runs 500 ms later, so until then the view fields, both adapters and mainHandler
        // are null.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                InitializeLayout();

                // With no connection only the retry view is shown and nothing is requested; its
                // click starts the same category load.
                if (!G.isInternetAvailable())
                    showError_no_network();
                else {


                    try {
                        productItems.clear();
                        page = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    categoryItems.clear();
                    // InitializeList later reads G.id_parent_book as the category of every page,
                    // including those from the scroll listener.
                    G.id_parent_book = 32;
                    initializeCat();

                }


            }
        }, 500);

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
            // A value of -1 means there is no row to refresh; any other position is refreshed once
            // and then reset, so the next onStart does nothing. If onStart runs before the delayed
            // setup has created rv_Adapter, the exception is caught and printed.
            if (G.cellPosition != -1) {

                rv_Adapter.notifyItemChanged(G.cellPosition);
                G.cellPosition = -1;

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Both adapters wrap the shared backing lists; worker threads hand their rows to the main
     * thread, which appends them and notifies the adapters.
     */
    private void InitializeLayout() {
        productList = rootView.findViewById(R.id.rv_tab);
        catList = rootView.findViewById(R.id.rv_cat);
        loading = rootView.findViewById(R.id.loading);
        nodata = rootView.findViewById(R.id.retrybtn_nodata);
        error = rootView.findViewById(R.id.retrybtn_noNetwork);
        mainFrame = rootView.findViewById(R.id.frmMain);

        // Created on the main thread; both showError methods post through it, so they depend on
        // this method having run first.
        mainHandler = new Handler();


        llm = new LinearLayoutManager(G.context.getApplicationContext());
        productList.setLayoutManager(llm);

        rv_Adapter = new RVAdapter_details(productItems);
        productList.setAdapter(rv_Adapter);
        productList.setHasFixedSize(true);


        catList.setHasFixedSize(true);
        // The category strip scrolls horizontally, while the item list uses the vertical llm that
        // the scroll listener also watches.
        catLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        catList.setLayoutManager(catLayoutManager);

        catAdapter = new AdapterItemsCat(categoryItems);
        catAdapter.layoutID = R.layout.catt_layout;
        catList.setAdapter(catAdapter);

    }

    /**
     * Requests one page of items for the given category on a worker thread and appends it on the
     * main thread; it must be called on the main thread because it touches views and creates
     * handlers.
     */
    private void InitializeList(final int category) {


        error.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);

        // Only a first page resets G.result and shows the full-screen loading view, so only a
        // first page can end up on the no-data view; later pages load without it.
        if (page == 1) {

            G.result = false;
            loading.setVisibility(View.VISIBLE);

        }
        // a first page starts the list again; later pages belong to the same start
        final int load = page == 1 ? ++listLoads : listLoads;

        // Each call arms its own 15 s check, which only acts if G.result is still false, and drops
        // the check an earlier call left. Once a first page has succeeded, later checks do nothing.
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!G.result) {
                    showError_no_data();
                }
            }
        }, 15000);


        // Created on the calling main thread, so everything the worker posts here runs there.
        final Handler uiHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // page is read here on the worker thread rather than when InitializeList was
                // called; the query parameter is sent empty.
                String url = G.SERVER + "getContents.php?code=" + G.md5(G.android_id + "SALT_PLACEHOLDER") + "&device=" + G.android_id
                        + "&page=" + page + "&permission=1&category=" + category + "&query=";


                JSONParser jParser = new JSONParser();

                // A null reply skips all parsing and posts nothing, so only the 15 s check can
                // react, and only for a first page.
                JSONObject json = jParser.getJSONFromUrl(url);
                if (json != null)

                    try {

                        Log.d("All Products: ", json.toString());
                        // Set as soon as a reply arrives, before parsing, so the pending check
                        // stays quiet even if parsing below fails.
                        G.result = true;

                        JSONArray products = json.getJSONArray(TAG_DOCUMENT);
                        // Rows are built off the main thread and handed over in one batch;
                        // productItems itself is not touched here.
                        final List<Cell_RV_Details> cells = new ArrayList<>();


                        for (int i = 0; i < products.length(); i++) {
                            // A missing key throws and ends the page, which then adds nothing to
                            // productItems.
                            JSONObject currentProduct = products.getJSONObject(i);

                            Cell_RV_Details cell_item = new Cell_RV_Details();

                            cell_item.setId(currentProduct.getString(TAG_ID));
                            cell_item.setTitle(currentProduct.getString(TAG_NAME));
                            cell_item.setImage(currentProduct.getString(TAG_IMAGE));
                            cell_item.setPrice_type(currentProduct.getString(TAG_PRICE_TYPE));
                            // The offline flag "0" and type "3" are fixed for every row of this
                            // tab rather than read from the reply.
                            cell_item.setIsStudyOffline("0");
                            cell_item.setFile_name(currentProduct.getString(TAG_PDF_NAME));

                            cell_item.setCat(currentProduct.getString(TAG_CAT));
                            cell_item.setDate(currentProduct.getString(TAG_DATE));
                            cell_item.setDesc(currentProduct.getString(TAG_DESC));
                            cell_item.setSize(currentProduct.getString(TAG_VOLUME_PDF));
                            cell_item.setType("3");

                            cells.add(cell_item);

                        }


                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // a page of a list restarted since is dropped
                                if (load != listLoads)
                                    return;
                                productItems.addAll(cells);
                                loading.setVisibility(View.GONE);
                                G.result = true;


                                rv_Adapter.notifyDataSetChanged();

                                // The scroll listener is attached once per restart, when its first
                                // page lands. Each onLoadMore raises page and fetches the next
                                // page with whatever G.id_parent_book holds at that time.
                                if (page == 1) {


                                    productList.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            page++;
                                            InitializeList(G.id_parent_book);

                                        }
                                    });
                                }
                            }
                        });


                    } catch (Exception e) {
                        // A parse error on a first page shows the no-data view and removes the
                        // scroll listener; on later pages the error is only printed and the rows
                        // already shown stay.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {


                                if (page == 1) {
                                    showError_no_data();
                                    loading.setVisibility(View.GONE);
                                    productList.setOnScrollListener(null);
                                }
                            }
                        });
                        e.printStackTrace();


                    }

            }
        }).start(); // end thread

    }


    /**
     * Fetches the categories under parent 32 on a worker thread, replaces categoryItems with them
     * on the main thread and then starts the first item page.
     */
    private void initializeCat() {

        nodata.setVisibility(View.GONE);

        if (page == 1) {

            G.result = false;
            loading.setVisibility(View.VISIBLE);
        }

        // This one handler carries the 15 s no-network check and also receives the results, so
        // clearing its callbacks on success cancels that check.
        final Handler uiHandler = new Handler();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!G.result) {
                    showError_no_network();
                }
            }
        }, 15000);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONParser jsonParser = new JSONParser();
                    // A null reply makes the next line throw, which lands in the catch and shows
                    // the no-network view.
                    catResponse = jsonParser.getJSONFromUrl(categoryRequestUrl + "?code=" + G.md5(G.android_id + "SALT_PLACEHOLDER") + "&device=" + G.android_id +
                            "&ParentId=32"
                    );

                    JSONArray jsonArray = catResponse.getJSONArray("groups");
                    final List<ItemsCats> cats = new ArrayList<>();


                    // item in the beginning
                    cats.add(new ItemsCats(32, "All",
                            "icon_book_s.png", 1));

                    //adding json items one by one
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);
                        int id = object.getInt("id");
                        String title = object.getString("title");
                        String image = object.getString("image");

                        // An entry with id 0 is left out of the strip and shows the no-data view
                        // instead, while the entries after it are still added.
                        if (id == 0) {

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            });

                        } else {


                            cats.add(new ItemsCats(id, title, image, 0));

                        }


                    }   // end of adding items


                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // the categories are in, so their timeout is dropped; they replace any
                            // that an earlier request left
                            uiHandler.removeCallbacksAndMessages(null);
                            G.result = true;
                            categoryItems.clear();
                            categoryItems.addAll(cats);
                            // Runs on the main thread once categoryItems is complete; products
                            // start loading before the category adapter is notified.
                            InitializeList(G.id_parent_book);
                            catAdapter.notifyDataSetChanged();


                            // Stored in G.bookRunnable for other code to run. When run, it stops
                            // any scroll in progress and, 100 ms later, empties the list and
                            // restarts from page 1 with the current G.id_parent_book; that restart
                            // raises listLoads, so pages still in flight are dropped.
                            G.bookRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    productList.stopScroll();
                                    delayHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            G.strRunnable = "tab_book";
                                            productItems.clear();
                                            rv_Adapter.notifyDataSetChanged();
                                            page = 1;
                                            InitializeList(G.id_parent_book);
                                        }
                                    }, 100);
                                }
                            };

                        }
                    });

                } catch (final Exception e) {

                    // Any failure in fetching or parsing the categories ends here: loading is
                    // hidden and the no-network retry view is shown.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading.setVisibility(View.GONE);
                            showError_no_network();
                        }
                    });

                    e.printStackTrace();

                }


            }
        }).start();

    }

    /**
     * Safe to call from any thread because the view changes are posted to mainHandler. It shows
     * the no-data view, whose click reloads from the category fetch when online or switches to the
     * no-network view when not.
     */
    public void showError_no_data() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {


                try {

                    loading.setVisibility(View.GONE);
                    error.setVisibility(View.GONE);

                    nodata.setVisibility(View.VISIBLE);


                    nodata.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Loading is shown before the check; when there is no connection,
                            // showError_no_network hides it again.
                            loading.setVisibility(View.VISIBLE);
                            if (!G.isInternetAvailable())
                                showError_no_network();
                            else {
                                // Both lists are emptied and both adapters told before the reload,
                                // so no stale rows show while the categories load.
                                categoryItems.clear();
                                productItems.clear();
                                catAdapter.notifyDataSetChanged();
                                rv_Adapter.notifyDataSetChanged();
                                G.id_parent_book = 32;
                                initializeCat();
                            }
                        }
                    });

                } catch (Exception er) {

                    er.printStackTrace();

                }

            }


        });

    }

    /**
     * Works like showError_no_data but shows the no-network view and leaves nodata as it is; its
     * click does the same full reload, or shows this view again while still offline.
     */
    public void showError_no_network() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {


                try {

                    loading.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);


                    error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!G.isInternetAvailable())
                                showError_no_network();
                            else {
                                categoryItems.clear();
                                productItems.clear();
                                catAdapter.notifyDataSetChanged();
                                rv_Adapter.notifyDataSetChanged();
                                G.id_parent_book = 32;
                                initializeCat();
                            }

                        }
                    });

                } catch (Exception er) {

                    er.printStackTrace();

                }

            }


        });

    }

}
