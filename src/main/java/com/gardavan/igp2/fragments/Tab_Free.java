/*
 * Lists free items for parent category 35, sending isFree=1 with both the category request and
 * every item-page request. After a 300 ms deferred start it loads the categories, and once they
 * reach the main thread it requests item pages, growing the list as the user scrolls. Network
 * calls and parsing run on plain threads; their results are posted to main-thread handlers, which
 * alone change productItems, categoryItems, page and listLoads. The crdCat card is hidden at
 * setup, and the shared G.result flag with 15-second checks decides when a retry view replaces the
 * loading view.
 */
package com.gardavan.igp2.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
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

public class Tab_Free extends Fragment {

    View rootView;
    RecyclerView productList;
    CardView categoryCard;
    RelativeLayout loadingView, noDataView, noNetworkView;
    FrameLayout mainFrame;
    RecyclerView catList;
    int selectedCategoryIndex = 0;


    /**
     * delayHandler exists from construction; mainHandler is created in InitializeLayout, and
     * timeoutHandler is created by the first InitializeList.
     */
    Handler delayHandler = new Handler(), mainHandler, timeoutHandler;


    /**
     * Rows shown by productAdapter; they are cleared or appended only on the main thread.
     */
    List<Cell_RV_Details> productItems = new ArrayList<>();
    RVAdapter_details productAdapter;


    private LinearLayoutManager llm;
    /**
     * Page number sent to the server, starting at 1. It is raised by one per onLoadMore, set back
     * to 1 on a restart and read by the worker thread when it builds its URL.
     */
    private int page = 1;
    /**
     * Restart counter: a page-1 request takes the next value, for example 1 becomes 2, and a later
     * page keeps the current one. A reply is applied only while its value still equals this field.
     */
    private int listLoads = 0;
    /**
     * Keys of each item object inside the groups array of the item reply.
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
    String categoryRequestUrl = G.SERVER + "db_get_categories.php";

    LinearLayoutManager catLayoutManager;
    AdapterItemsCat catAdapter;

    /**
     * Backing list of catAdapter; its first element is always the All entry built with id 35.
     */
    List<ItemsCats> categoryItems = new ArrayList<>();

    String queryText = "";
    String statusText = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tab11, container, false);

        // The 300 ms delay means views, adapters and mainHandler are only set once the runnable
        // runs, not when onCreateView returns.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                InitializeLayout();

                // Offline at start: only the no-network view is shown, and its click performs the
                // category load.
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
                    // G.id_parent becomes the category sent with every item page, including the
                    // ones requested by the scroll listener.
                    G.id_parent = 35;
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
            // -1 marks that no row needs a refresh; otherwise that one row is redrawn and the
            // marker is cleared. An exception from an adapter not yet created by the delayed setup
            // is caught and printed.
            if (G.cellPosition != -1) {
                productAdapter.notifyItemChanged(G.cellPosition);
                G.cellPosition = -1;

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void InitializeLayout() {

        productList = rootView.findViewById(R.id.rv_tab);
        catList = rootView.findViewById(R.id.rv_cat);
        loadingView = rootView.findViewById(R.id.loading);
        noDataView = rootView.findViewById(R.id.retrybtn_nodata);
        noNetworkView = rootView.findViewById(R.id.retrybtn_noNetwork);
        categoryCard = rootView.findViewById(R.id.crdCat);
        mainFrame = rootView.findViewById(R.id.frmMain);


        // The crdCat card is hidden here, on every setup.
        categoryCard.setVisibility(View.GONE);


        // Bound to the main thread; both showError methods post through it and need it set first.
        mainHandler = new Handler();
        llm = new LinearLayoutManager(G.context.getApplicationContext());
        productList.setLayoutManager(llm);

        productAdapter = new RVAdapter_details(productItems);
        productList.setAdapter(productAdapter);
        productList.setHasFixedSize(true);


        catList.setHasFixedSize(true);
        catLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        catList.setLayoutManager(catLayoutManager);


        catAdapter = new AdapterItemsCat(categoryItems);

        catAdapter.layoutID = R.layout.catt_layout;

        catList.setAdapter(catAdapter);


    }

    /**
     * Loads one page of free items for the given category: fetch and parse on a new thread, then
     * append on the main thread. Call it from the main thread only, since it changes views and
     * creates handlers.
     */
    private void InitializeList(final int category) {


        noNetworkView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        // Only a first page clears G.result and shows the loading view; a later page fetches in
        // the background with no overlay.
        if (page == 1) {
            G.result = false;
            loadingView.setVisibility(View.VISIBLE);
        }
        // a first page starts the list again; later pages belong to the same start
        final int load = page == 1 ? ++listLoads : listLoads;

        // Armed on every call, dropping the one an earlier call left; it shows the no-data view
        // only if G.result is still false after 15 s.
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


        // Made on the main thread that calls this method, so the worker's posts run there.
        final Handler uiHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {


                // The worker reads page here, when it runs; the query parameter stays empty and
                // isFree=1 is appended.
                String url = G.SERVER + "getContents.php?code=" + G.md5(G.android_id + "SALT_PLACEHOLDER") + "&device=" + G.android_id
                        + "&page=" + page + "&permission=1&category=" + category + "&query=" + "&isFree=1";


                JSONParser jParser = new JSONParser();

                JSONObject json = jParser.getJSONFromUrl(url);
                // With a null reply nothing is parsed or posted; a first page is left to the 15 s
                // check.
                if (json != null)

                    try {

                        Log.d("All Products: ", json.toString());
                        // Marking a result before parsing means a later parse error does not also
                        // trigger the timeout's no-data view.
                        G.result = true;

                        JSONArray products = json.getJSONArray(TAG_DOCUMENT);
                        // Parsed rows go into this local list and reach productItems only through
                        // the main-thread post below.
                        final List<Cell_RV_Details> cells = new ArrayList<>();


                        for (int i = 0; i < products.length(); i++) {
                            JSONObject currentProduct = products.getJSONObject(i);


                            Cell_RV_Details cell_item = new Cell_RV_Details();


                            cell_item.setId(currentProduct.getString(TAG_ID));
                            cell_item.setTitle(currentProduct.getString(TAG_NAME));
                            cell_item.setImage(currentProduct.getString(TAG_IMAGE));
                            cell_item.setPrice_type(currentProduct.getString(TAG_PRICE_TYPE));
                            cell_item.setIsStudyOffline("0");
                            cell_item.setFile_name(currentProduct.getString(TAG_PDF_NAME));

                            cell_item.setCat(currentProduct.getString(TAG_CAT));
                            cell_item.setDate(currentProduct.getString(TAG_DATE));
                            cell_item.setDesc(currentProduct.getString(TAG_DESC));
                            cell_item.setSize(currentProduct.getString(TAG_VOLUME_PDF));
                            // Every free row gets type "1" and the offline flag "0"; neither comes
                            // from the reply.
                            cell_item.setType("1");

                            cells.add(cell_item);


                        }


                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // a page of a list restarted since is dropped
                                if (load != listLoads)
                                    return;
                                productItems.addAll(cells);
                                loadingView.setVisibility(View.GONE);
                                G.result = true;

                                productAdapter.notifyDataSetChanged();

                                // The endless scroll listener is attached when a restart's first
                                // page lands; each onLoadMore raises page and requests the next
                                // page with the current G.id_parent.
                                if (page == 1) {

                                    productList.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            page++;
                                            InitializeList(G.id_parent);
                                        }
                                    });
                                }
                            }
                        });


                    } catch (Exception e) {
                        // Log.i is given the exception message before the error view is scheduled.
                        Log.i("ERROR", e.getMessage());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Only a failed first page hides loading, shows no-data and
                                // detaches the scroll listener; a failed later page leaves the
                                // list as it was.
                                if (page == 1) {
                                    showError_no_data();
                                    loadingView.setVisibility(View.GONE);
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
     * Loads the categories under parent 35, restricted with isFree=1, on a worker thread; on
     * success it refills categoryItems and starts the first item page.
     */
    private void initializeCat() {
        noDataView.setVisibility(View.GONE);

        if (page == 1) {

            G.result = false;
            loadingView.setVisibility(View.VISIBLE);
        }


        // The 15 s no-network check and the success post share this handler, so clearing it on
        // success also cancels the check.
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
                    // If the reply is null, the getJSONArray call below throws and the catch shows
                    // the no-network view.
                    catResponse = jsonParser.getJSONFromUrl(categoryRequestUrl + "?code=" + G.md5(G.android_id + "SALT_PLACEHOLDER") + "&device=" + G.android_id +
                            "&ParentId=35&isFree=1"
                    );

                    JSONArray jsonArray = catResponse.getJSONArray("groups");
                    final List<ItemsCats> cats = new ArrayList<>();


                    // item in the beginning
                    cats.add(new ItemsCats(35, "All",
                            "icon_video_s.png", 1));

                    //adding json items one by one
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);
                        int id = object.getInt("id");
                        String title = object.getString("title");
                        String image = object.getString("image");

                        // An entry with id 0 is not added; it makes the no-data view visible, and
                        // parsing continues with the next entry.
                        if (id == 0) {

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    noDataView.setVisibility(View.VISIBLE);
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
                            // Runs on the main thread once all entries are added, so the adapter
                            // sees the full list.
                            InitializeList(G.id_parent);
                            catAdapter.notifyDataSetChanged();


                            // Stored in G.freeRunnable for other code to run. It halts scrolling
                            // and, after 100 ms, clears the rows and reloads page 1 of
                            // G.id_parent; the new listLoads value discards any older page still
                            // in flight.
                            G.freeRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    productList.stopScroll();
                                    delayHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            G.strRunnable = "tab_guide_online";
                                            productItems.clear();
                                            productAdapter.notifyDataSetChanged();
                                            page = 1;
                                            InitializeList(G.id_parent);
                                        }
                                    }, 100);
                                }
                            };

                        }
                    });

                } catch (final Exception e) {

                    // A network or parse failure of the category request hides loading and shows
                    // the no-network view.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            showError_no_network();
                        }
                    });

                    e.printStackTrace();

                }


            }
        }).start();

    }


    /**
     * Callable from any thread: the work is posted to mainHandler. It hides loading and the
     * no-network view and shows the no-data view, whose click reloads everything from the
     * categories when online.
     */
    public void showError_no_data() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {


                try {

                    loadingView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.GONE);

                    noDataView.setVisibility(View.VISIBLE);


                    noDataView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Loading appears immediately; when offline, showError_no_network
                            // hides it and shows its own view.
                            loadingView.setVisibility(View.VISIBLE);
                            if (!G.isInternetAvailable())
                                showError_no_network();
                            else {
                                // The lists and adapters are cleared first, so the screen is empty
                                // until the fresh categories and first page arrive.
                                categoryItems.clear();
                                productItems.clear();
                                catAdapter.notifyDataSetChanged();
                                productAdapter.notifyDataSetChanged();
                                G.id_parent = 35;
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
     * Shows the no-network view without hiding the no-data view. Its click reloads categories and
     * items from scratch when a connection is present, otherwise it calls itself again.
     */
    public void showError_no_network() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {


                try {

                    loadingView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.VISIBLE);


                    noNetworkView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!G.isInternetAvailable())
                                showError_no_network();
                            else {

                                categoryItems.clear();
                                productItems.clear();
                                catAdapter.notifyDataSetChanged();
                                productAdapter.notifyDataSetChanged();
                                G.id_parent = 35;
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
