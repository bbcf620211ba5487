/*
 * Shows a horizontal strip of guide categories above a vertical list of guide entries, both loaded
 * as JSON from the server on background threads. onCreateView waits 800 ms, builds the views, then
 * initializeCat fetches the categories and, once they arrive, starts InitializeList for the first
 * page of entries. Scrolling to the end of the list asks for the next page through an
 * endless-scroll listener. Results come back to the main thread through Handlers, and the shared
 * G.result flag tells the 15-second timeouts whether a response arrived. A load counter drops
 * pages that belong to a list restarted in the meantime.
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

public class Tab_Guide_Online extends Fragment {

    View rootView;
    RecyclerView tabRecyclerView;
    /**
     * Delays the first setup by 800 ms in onCreateView, and is replaced on each InitializeList
     * call; the refresh runnable in G.guideRunnable uses the latest one for its 100 ms delay.
     */
    Handler handler = new Handler();
    private RVAdapter_details rv_Adapter;
    /**
     * Backing list of the entry adapter; it is filled only on the main thread and shown after
     * notifyDataSetChanged.
     */
    List<Cell_RV_Details> items = new ArrayList<>();


    String guideUrl = G.SERVER + "db_get_guide_online.php";
    private static final String TAG_SUCCESS = "success";
    // products JSONArray
    private static final String TAG_DOCUMENT = "groups";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "title";
    private static final String TAG_DATE = "date";
    private static final String TAG_DESC = "desc";
    private static final String TAG_PRICE_TYPE = "type";
    private static final String TAG_CAT = "cat";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_PDF_NAME = "pdfName";
    private static final String TAG_PAGE_COUNT = "pageCount";
    private static final String TAG_VOLUME_PDF = "sizePDF";
    /**
     * Page number of the next entry request; 1 means a fresh list, and the endless-scroll listener
     * raises it.
     */
    private int page = 1;
    /**
     * Counts how many times the list has been restarted at page 1, so a late response can be
     * matched to the list it was made for.
     */
    private int listLoads = 0;


    // products JSONArray
    private JSONArray products = null;
    /**
     * Overlays for loading, "no data" and "no network"; the last two also act as retry buttons.
     */
    private RelativeLayout loading, nodata, error;
    private LinearLayoutManager llm;
    Handler uiHandler;
    // current Product JSONObject
    private JSONObject currentProduct;
    /////////// for Guide category
    FrameLayout mainFrame;
    /**
     * Backing list of the category adapter; it is replaced as a whole each time the categories
     * arrive.
     */
    List<ItemsCats> categories = new ArrayList<>();
    LinearLayoutManager catLayoutManager;
    RecyclerView catRecyclerView;
    AdapterItemsCat catAdapter;
    String categoriesUrl = G.SERVER + "db_get_categories.php";
    JSONObject categoryResponse;
    /**
     * Holds the pending timeout of the latest InitializeList call so the next call can cancel it.
     */
    Handler timeoutHandler;

    /**
     * Looks up the views and wires both RecyclerViews to their adapters; it must run before any
     * load or error method, since those use the views, adapters and uiHandler set here.
     */
    private void InitializeLayout() {

        // category
        catRecyclerView = rootView.findViewById(R.id.rv_cat);

        tabRecyclerView = rootView.findViewById(R.id.rv_tab);
        loading = rootView.findViewById(R.id.loading);
        nodata = rootView.findViewById(R.id.retrybtn_nodata);
        error = rootView.findViewById(R.id.retrybtn_noNetwork);
        mainFrame = rootView.findViewById(R.id.frmMain);
        uiHandler = new Handler();
        llm = new LinearLayoutManager(G.context.getApplicationContext());
        tabRecyclerView.setLayoutManager(llm);
        // The adapter keeps the same items list, so later additions to it appear once the adapter
        // is notified.
        rv_Adapter = new RVAdapter_details(items);
        tabRecyclerView.setAdapter(rv_Adapter);
        tabRecyclerView.setHasFixedSize(true);


        // Optimize
        catRecyclerView.setHasFixedSize(true);

        ///////// Category Adapter
        catLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        catRecyclerView.setLayoutManager(catLayoutManager);
        catAdapter = new AdapterItemsCat(categories);
        catAdapter.layoutID = R.layout.catt_layout;
        catRecyclerView.setAdapter(catAdapter);
        //////// -- END Category Adapter

    }

    /**
     * Requests one page of entries for the given category and appends them to the list. The shared
     * items list, page and listLoads tie successive pages together.
     */
    private void InitializeList(final int category) {
        error.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
        // Only a first page shows the full loading overlay and resets G.result, so later pages
        // load behind the existing list.
        if (page == 1) {
            G.result = false;
            loading.setVisibility(View.VISIBLE);
        }
        // a first page starts the list again; later pages belong to the same start
        final int load = page == 1 ? ++listLoads : listLoads;

        // timeout
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler = new Handler();
        // After 15 s the no-data view appears unless a response has set G.result; an earlier
        // call's check is dropped. On later pages the flag is already true, so this never fires.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!G.result) {


                    showError_no_data();

                }
            }
        }, 15000);//// end timeout

        // Created on the calling main thread, so the results posted through it run on the UI
        // thread.
        final Handler postHandler = new Handler();
        handler= new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final  JSONParser jsonParser = new JSONParser();

                // Building Parameters
                String myLink = G.SERVER + "getContents.php?code=" + G.md5(G.android_id + "CODE_SALT_PLACEHOLDER") + "&device=" + G.android_id + "&page=" + page + "&permission=1&category="+category+"&query=";


                // A null response posts nothing; on a first page the 15 s timeout then shows the
                // no-data view.
                JSONObject json = jsonParser.getJSONFromUrl(myLink);
                if (json != null) {
                    try {
                        Log.d("All Products: ", json.toString());
                        // Set on the background thread before parsing, so a response that fails to
                        // parse does not also trigger the timeout; the catch below reports it
                        // instead.
                        G.result = true;

                        // Getting Array of Products
                        JSONArray products = json.getJSONArray(TAG_DOCUMENT);
                        final List<Cell_RV_Details> cells = new ArrayList<>();

                        // looping through All Product
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject currentProduct = products.getJSONObject(i);




                            // define CELL for list view details
                            Cell_RV_Details items1 = new Cell_RV_Details();
                            items1.setId(currentProduct.getString(TAG_ID));
                            items1.setTitle(currentProduct.getString(TAG_NAME));
                            items1.setDate(currentProduct.getString(TAG_DATE));
                            items1.setDesc(currentProduct.getString(TAG_DESC));
                            items1.setPrice_type(currentProduct.getString(TAG_PRICE_TYPE));
                            // Entries from this tab are always marked as not stored offline, with
                            // cell type "4".
                            items1.setIsStudyOffline("0");
                            items1.setCat(currentProduct.getString(TAG_CAT));
                            items1.setImage(currentProduct.getString(TAG_IMAGE));
                            items1.setFile_name(currentProduct.getString(TAG_PDF_NAME));
                            items1.setPageCount(currentProduct.getString(TAG_PAGE_COUNT));
                            items1.setSize(currentProduct.getString(TAG_VOLUME_PDF));
                            items1.setType("4");

                            cells.add(items1);


                        }
                        postHandler.post(new Runnable() {
                            @Override
                            public void run() {


                                // a page of a list restarted since is dropped
                                if (load != listLoads)
                                    return;
                                // Appends rather than replaces, so each further page extends the
                                // list already shown.
                                items.addAll(cells);
                                loading.setVisibility(View.GONE);
                                G.result = true;
                                rv_Adapter.notifyDataSetChanged();


                                // page is read when this runs on the main thread, so the scroll
                                // listener is attached once per fresh list.
                                if (page == 1) {
                                    tabRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
                                        @Override
                                        public void onLoadMore(int current_page) {

                                            // Moves to the next page and loads it for the current
                                            // parent category, not for the argument given to this
                                            // call.
                                            page++;
                                            InitializeList(G.id_parent_guideonline);


                                        }
                                    });
                                }


                            }
                        });


                    } catch (Exception ex) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed later page leaves the list and its scroll listener as
                                // they are; only a first page shows the no-data view and stops
                                // further paging.
                                if (page == 1) {
                                    showError_no_data();
                                    loading.setVisibility(View.GONE);
                                    tabRecyclerView.setOnScrollListener(null);
                                }
                            }
                        });
                        ex.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }/// END init List


    //// for guide category
    private void initializeCat() {
        // Loads the category strip (parent 33), then starts the first entry page. Its own timeout
        // shows the no-network view if G.result is still false after 15 s.
        nodata.setVisibility(View.GONE);
        if (page == 1) {
            G.result = false;
            loading.setVisibility(View.VISIBLE);
        }

        // timeout
        final Handler timeoutHandler = new Handler();
        // This handler is local, so only the success path below cancels it; the catch path leaves
        // it pending.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!G.result) {


                    showError_no_network();


                }
            }
        }, 15000);

        // end timeout

        Thread catThread = new Thread(new Runnable() {
            @Override
            public void run() {


                try {

                    JSONParser parser = new JSONParser();

                    // If the response is null, getJSONArray throws, and the catch shows the
                    // no-network view.
                    categoryResponse = parser.getJSONFromUrl(categoriesUrl + "?code=" + G.md5(G.android_id + "CODE_SALT_PLACEHOLDER") + "&device=" + G.android_id + "&ParentId=33");
                    // Getting Array of Categorys
                    JSONArray categorys = categoryResponse.getJSONArray(TAG_DOCUMENT);
                    final List<ItemsCats> cats = new ArrayList<>();


                    // looping through All Categorys
                    cats.add(new ItemsCats(33, "All", "icon_guideline_s.png", 1));

                    // The built-in "All" item with id 33 comes first; the server items follow in
                    // order.
                    for (int i = 0; i < categorys.length(); i++) {
                        JSONObject c = categorys.getJSONObject(i);


                        // Storing each json item in variable
                        final int id = c.getInt(TAG_ID);
                        final String title = c.getString(TAG_NAME);
                        final String image = c.getString(TAG_IMAGE);
                        // An item with id 0 is not added and shows the no-data view instead.
                        if (id == 0) {

                            timeoutHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            });

                        } else {

                            cats.add(new ItemsCats(id, title, image, 0));
                        }

                    }
                    timeoutHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // the categories are in, so their timeout is dropped; they replace any
                            // that an earlier request left
                            timeoutHandler.removeCallbacksAndMessages(null);
                            G.result = true;
                            categories.clear();
                            categories.addAll(cats);
                            // Starts the first entry page for the current parent category, which
                            // is 33 unless the category strip changed it.
                            InitializeList(G.id_parent_guideonline);

                            catAdapter.notifyDataSetChanged();
                            // Stored in G so code elsewhere can rerun the list for a newly chosen
                            // category: it stops scrolling, then after 100 ms clears the entries
                            // and reloads from page 1.
                            G.guideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    tabRecyclerView.stopScroll();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            G.strRunnable = "tab_guide_online";
                                            items.clear();
                                            rv_Adapter.notifyDataSetChanged();
                                            page = 1;
                                            InitializeList(G.id_parent_guideonline);
                                        }
                                    }, 100);
                                }
                            };

                        }
                    });


                } catch (final Exception e) {
                    // Any failure, including a missing or malformed response, hides the loading
                    // overlay and offers the network retry.
                    timeoutHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            loading.setVisibility(View.GONE);
                            showError_no_network();


                        }
                    });
                    e.printStackTrace();
                }


            }
        });
        catThread.start();


    }// -- END initial category

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tab11, container, false);

        // The 800 ms delay means the views and adapters do not exist until it fires; code that
        // runs earlier finds them null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InitializeLayout();
                //if there is no internet connection!
                if (!G.isInternetAvailable()) {
                    showError_no_network();
                } else {
                    try {

                        items.clear();

                        ///////// reset
                        page = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    categories.clear();
                    // Every fresh start goes back to parent category 33, the "All" item.
                    G.id_parent_guideonline = 33;

                    initializeCat();
                }
            }
        }, 800);

        return rootView;
    }// End onCreateView


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Redraws the one entry whose position another screen stored in G.cellPosition, then resets it
     * to -1. The catch also covers the first start, when rv_Adapter is still null because
     * InitializeLayout has not yet run.
     */
    @Override
    public void onStart() {
        super.onStart();
        try{
            if(G.cellPosition != -1) {
                rv_Adapter.notifyItemChanged(G.cellPosition);
                G.cellPosition = -1;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread, so the timeout and background code can call it. It shows the no-data
     * overlay, whose click reloads the categories and then the entries.
     */
    public void showError_no_data() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    loading.setVisibility(View.GONE);

                    error.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                    nodata.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Loading is shown at once; it is hidden again if the network error
                            // replaces it.
                            loading.setVisibility(View.VISIBLE);

                            if (!G.isInternetAvailable()) {
                                showError_no_network();
                            } else {

                                // Both lists are emptied and their adapters notified before the
                                // reload, so no stale rows remain while it runs.
                                categories.clear();
                                items.clear();
                                catAdapter.notifyDataSetChanged();
                                rv_Adapter.notifyDataSetChanged();
                                G.id_parent_guideonline = 33;
                                initializeCat();

                            }
                        }
                    });
                }catch (Exception e){e.printStackTrace();}
                }
        }); }


    /////////// no internet connection error
    public void showError_no_network() {
        // Shows the no-network overlay through the UI thread. A click checks the connection again:
        // it re-shows the error while offline, otherwise it reloads from the categories.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    loading.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!G.isInternetAvailable()) {
                                showError_no_network();
                            } else {

                                categories.clear();
                                items.clear();
                                catAdapter.notifyDataSetChanged();
                                rv_Adapter.notifyDataSetChanged();
                                G.id_parent_guideonline = 33;
                                initializeCat();

                            }
                        }
                    });
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }
    //// -- no internet connection error

}
