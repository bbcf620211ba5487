/*
 * Shows a paged list of category-34 items from getContents.php in a RecyclerView through
 * RVAdapter_details. One second after onCreateView, the views are bound, and then either the
 * no-network view shows or InitializeList runs. InitializeList fetches the current page on a
 * worker thread, turns each entry of the "groups" array into a Cell_RV_Details, and appends the
 * rows on the main thread. After the first page succeeds, an endless-scroll listener raises page
 * and calls InitializeList again. G.result is the shared flag a 15-second timer checks before
 * showing the no-data view, and the error views' clicks retry the load.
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

public class Tab_Application extends Fragment {

    // All static variables
    private static final String TAG_SUCCESS = "success";
    /**
     * JSON keys read from each entry of the "groups" array in the reply.
     */
    private static final String TAG_VOLUME_PDF = "sizePDF";
    private static final String TAG_DOCUMENT = "groups";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "title";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_PAGE_COUNT = "pageCount";
    private static final String TAG_PDF_NAME = "pdfName";
    private static final String TAG_CAT = "cat";
    private static final String TAG_PACKAGE_NAME = "packageName";
    private static final String TAG_PRICE_TYPE = "type";
    private static final String TAG_DATE = "date";
    private static final String TAG_DESC = "desc";

    private LinearLayoutManager llm;
    RecyclerView recyclerView;
    /**
     * Owned here and shared by reference with the adapter. Rows are only appended on the main
     * thread, each time followed by notifyDataSetChanged.
     */
    List<Cell_RV_Details> cells = new ArrayList<Cell_RV_Details>();
    private RVAdapter_details rv_Adapter;
    private RelativeLayout loading;
    private RelativeLayout error;
    private RelativeLayout nodata;
    Handler timeoutHandler;

    /**
     * Created along with the fragment, so it posts to the thread that constructed it.
     */
    Handler initHandler = new Handler();

    View rootView;


    /**
     * Next page to request, starting at 1. Only page 1 shows the loading view, clears G.result and
     * installs the scroll listener.
     */
    private int page = 1;
    /**
     * Created in InitializeLayout; both error methods post through it, so InitializeLayout must
     * have run before either is called.
     */
    Handler mainHandler;

    private JSONArray products = null;
    private JSONObject currentProduct = null;

    FrameLayout mainFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab1, container, false);

        // Layout and loading start one second after the view is returned; until then the view
        // fields and rv_Adapter are null.
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InitializeLayout();

                if (!G.isInternetAvailable()) {
                    showError_no_network();
                } else {
                    InitializeList();
                }
            }
        }, 1000);

        return rootView;
    }

    private void InitializeLayout() {
        recyclerView = rootView.findViewById(R.id.rv_tab);
        loading = rootView.findViewById(R.id.loading);
        nodata = rootView.findViewById(R.id.retrybtn_nodata);
        error = rootView.findViewById(R.id.retrybtn_noNetwork);
        mainFrame = rootView.findViewById(R.id.frmMain);

        mainHandler = new Handler();
        llm = new LinearLayoutManager(G.context.getApplicationContext());
        recyclerView.setLayoutManager(llm);
        rv_Adapter = new RVAdapter_details(cells);
        recyclerView.setAdapter(rv_Adapter);
        recyclerView.setHasFixedSize(true);
    }

    private void InitializeList() {
        error.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
        // Only the first page shows the full loading view and clears G.result; later pages load
        // beneath the rows already shown.
        if (page == 1) {
            G.result = false;
            loading.setVisibility(View.VISIBLE);
        }
        // show the no-data view if nothing arrived within 15 seconds
        timeoutHandler = new Handler();
        // Every call starts a new timer. For page 2, G.result is still true from page 1, so this
        // timer cannot show the no-data view.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!G.result) {
                    showError_no_data();
                }
            }
        }, 15000);


        final Handler mHandler = new Handler();
        Thread listThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // page is read on the worker thread when the URL is built, while category 34 and
                // the empty query are fixed. Example: page 3 sends &page=3.
                String url = G.SERVER + "getContents.php?code=" + G.md5(G.android_id + "CONTENTS_SECRET_PLACEHOLDER") + "&device=" + G.android_id + "&page=" + Tab_Application.this.page + "&category=34&query=";
                JSONParser jParser = new JSONParser();
                // getJSONFromUrl blocks. A null reply skips everything below, leaving the loading
                // view and the timer to deal with it.
                JSONObject json = jParser.getJSONFromUrl(url);
                if (json != null) {
                    try {
                        Log.d("All Products: ", json.toString());
                        G.result = true;
                        // A missing key in any entry throws JSONException into the catch and drops
                        // the whole page, because rows reach cells only after the loop finishes.
                        products = json.getJSONArray(TAG_DOCUMENT);
                        final List<Cell_RV_Details> rows = new ArrayList<>();
                        for (int i = 0; i < products.length(); i++) {
                            currentProduct = products.getJSONObject(i);

                            Cell_RV_Details cell = new Cell_RV_Details();
                            cell.setId(currentProduct.getString(TAG_ID));
                            cell.setTitle(currentProduct.getString(TAG_NAME));
                            cell.setImage(currentProduct.getString(TAG_IMAGE));
                            cell.setFile_name(currentProduct.getString(TAG_PDF_NAME));
                            cell.setCat(currentProduct.getString(TAG_CAT));
                            cell.setPrice_type(currentProduct.getString(TAG_PRICE_TYPE));
                            // Every row is marked not study-offline and type "5". In
                            // RVAdapter_details the badge therefore follows the price type alone,
                            // and "5" is what the read-more and detail screens receive.
                            cell.setIsStudyOffline("0");
                            cell.setDate(currentProduct.getString(TAG_DATE));
                            cell.setDesc(currentProduct.getString(TAG_DESC));
                            cell.setSize(currentProduct.getString(TAG_VOLUME_PDF));
                            cell.setPachageName(currentProduct.getString(TAG_PACKAGE_NAME));
                            cell.setType("5");

                            rows.add(cell);
                        }
                        // Rows are built off the UI thread and added here on the main thread, so
                        // the adapter's list and notifyDataSetChanged change together.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cells.addAll(rows);
                                loading.setVisibility(View.GONE);
                                G.result = true;
                                rv_Adapter.notifyDataSetChanged();
                                if (page == 1) {

                                    // The listener is installed only once, after the first page.
                                    // onLoadMore raises page before calling InitializeList, so
                                    // each request asks for the following page.
                                    recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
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
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On later pages a parse failure is only printed and the loaded
                                // rows stay. On page 1 the no-data view shows and scrolling stops
                                // triggering loads.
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
        });
        listThread.start();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStart() {


        super.onStart();
        try {
            // -1 means there is nothing to refresh. Otherwise that one row is rebound, which
            // reruns onBindViewHolder and its download lookup, and then the marker is cleared.
            if (G.cellPosition != -1) {
                rv_Adapter.notifyItemChanged(G.cellPosition);
                G.cellPosition = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts through mainHandler so the timer or the worker thread can call it. The retry click
     * shows loading again and checks the network before reloading the current page.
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
                        public void onClick(View arg0) {
                            loading.setVisibility(View.VISIBLE);
                            if (!G.isInternetAvailable()) {
                                showError_no_network();
                            } else {
                                InitializeList();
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
     * Follows the same pattern for the no-network view; its retry keeps showing this view until
     * G.isInternetAvailable reports a connection.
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
                            if (!G.isInternetAvailable()) {
                                showError_no_network();
                            } else {
                                InitializeList();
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
