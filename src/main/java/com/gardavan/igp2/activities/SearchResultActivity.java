/*
 * Shows paged search results for the term and category passed in by SearchActivity. InitializeList
 * sends one request to getContents.php on a worker thread, turns each object of the groups array
 * into a Cell_RV_Details and posts the batch to the UI thread. There it is appended to cellList,
 * the list the adapter was built on. After the first page loads, an endless-scroll listener bumps
 * page and calls InitializeList again for each further page. A 15-second timeout and the shared
 * G.result flag decide when the no-data panel appears, and both the no-data and the no-network
 * panels retry by calling InitializeList again.
 */
package com.gardavan.igp2.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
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

public class SearchResultActivity extends AppCompatActivity {

    private RelativeLayout loading, nodata, error;
    private RecyclerView rv_search;
    private LinearLayoutManager llm;
    private RVAdapter_details rv_Adapter;
    /**
     * The & is the place for the search term; showError_no_data fills it in.
     */
    String emptyMessage = "مطلبی با کلمه «&» پیدا نشد.";

    /**
     * Backing list of rv_Adapter; changed only in runnables on the UI thread, each followed by
     * notifyDataSetChanged.
     */
    List<Cell_RV_Details> cellList = new ArrayList<>();
    /**
     * Category code from the Type extra, 30 to 34 when opened from SearchActivity, sent as
     * category to getContents.php.
     */
    int category = 1;
    Handler uiHandler;
    private JSONArray products = null;
    // products JSONArray
    private JSONObject currentProduct;
    // Current product object
    private int page = 1;
    private String query = "";
    TextView titleText;
    Handler timeoutHandler;

    /**
     * JSON keys read from each object of the groups array in the server reply.
     */
    private static final String TAG_ID = "id";
    private static final String TAG_DOCUMENT = "groups";
    private static final String TAG_NAME = "title";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PDF_NAME = "pdfName";
    private static final String TAG_PAGE_COUNT = "pageCount";
    private static final String TAG_VOLUME_PDF = "sizePDF";
    private static final String TAG_DATE = "date";
    private static final String TAG_DESC = "desc";
    private static final String TAG_URL = "url";
    private static final String TAG_CAT = "cat";
    private static final String TAG_PRICE_TYPE = "type";

    private void InitToolBar() {
        Toolbar myToolbar = findViewById(R.id.toolbar_searchView);
        ImageView btnBackToolbar = myToolbar.findViewById(R.id.ic_back_toolbar);
        btnBackToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void InitializeLayout() {
        Intent intent = getIntent();
        // Reads the same extras onCreate already took from the bundle; with no Type extra the
        // default is 1.
        category = intent.getIntExtra("Type", 1);
        query = intent.getStringExtra("query");
        rv_search = findViewById(R.id.rv_searchview);
        loading = findViewById(R.id.loading);
        nodata = findViewById(R.id.retrybtn_nodata);
        error = findViewById(R.id.retrybtn_noNetwork);
        titleText = findViewById(R.id.textView_search_result);
        uiHandler = new Handler();

        llm = new LinearLayoutManager(G.context.getApplicationContext());
        rv_search.setLayoutManager(llm);
        rv_Adapter = new RVAdapter_details(cellList);
        rv_search.setAdapter(rv_Adapter);
        rv_search.setHasFixedSize(true);

        // Maps the category to the type stored on every cell, e.g. 33 gives 4; 30, the default
        // choice in SearchActivity, matches no case and leaves type at 1, the same as category 1.
        switch (category) {
            case 1:
                type = 1;
                break;
            case 31:
                type = 2;
                break;
            case 32:
                type = 3;
                break;
            case 33:
                type = 4;
                break;
            case 34:
                type = 5;
                break;
            default:
                break;
        }
    }

    int type = 1;

    private void InitializeList() {
        error.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
        // Page 1 is a fresh load: G.result is cleared and the spinner shown. On later pages
        // G.result keeps the value an earlier success set, so the timeout below does not fire for
        // them.
        if (page == 1) {
            G.result = false;
            loading.setVisibility(View.VISIBLE);
        }
        timeoutHandler = new Handler();
        // After 15 s the no-data panel appears unless a reply has set G.result; a null reply never
        // sets it, so that case shows up only through this timeout.
        timeoutHandler.postDelayed(new Runnable() {
            public void run() {
                if (!G.result) {
                    showError_no_data();
                }
            }
        }, 15000);
        // Bound to the calling thread's looper, which is the UI thread both from onCreate and from
        // the scroll callback.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                JSONParser jParser = new JSONParser();
                String md5 = G.md5(G.android_id + "ziko3294ye");
                // The query is appended without encoding, so it must already be URL-safe;
                // SearchActivity only turns spaces into %20.
                JSONObject jsonObj = jParser.getJSONFromUrl(G.SERVER + "getContents.php?code=" + md5 + "&device=" + G.android_id + "&page=" + page + "&permission=1&category=" + category + "&query=" + query);
                if (jsonObj != null)
                    try {
                        // Set before parsing, so a reply that later throws still counts as an
                        // answer, and the timeout does not show its error.
                        G.result = true;
                        products = jsonObj.getJSONArray(TAG_DOCUMENT);
                        final List<Cell_RV_Details> cells = new ArrayList<>();
                        for (int i = 0; i < products.length(); i++) {
                            currentProduct = products.getJSONObject(i);
                            Cell_RV_Details newCell = new Cell_RV_Details();
                            newCell.setId(currentProduct.getString(TAG_ID));
                            newCell.setTitle(currentProduct.getString(TAG_NAME));
                            newCell.setImage(currentProduct.getString(TAG_IMAGE));
                            newCell.setFile_name(currentProduct.getString(TAG_PDF_NAME));
                            newCell.setPrice_type(currentProduct.getString(TAG_PRICE_TYPE));
                            newCell.setIsStudyOffline("0");
                            newCell.setCat(currentProduct.getString(TAG_CAT));
                            newCell.setPageCount(currentProduct.getString(TAG_PAGE_COUNT));
                            newCell.setSize(currentProduct.getString(TAG_VOLUME_PDF));
                            newCell.setDate(currentProduct.getString(TAG_DATE));
                            newCell.setDesc(currentProduct.getString(TAG_DESC));
                            newCell.setUrl(currentProduct.getString(TAG_URL));
                            // Every cell on this screen gets the same type, worked out once in
                            // InitializeLayout.
                            newCell.setType("" + type);
                            cells.add(newCell);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A retry of page 1 replaces the old rows instead of adding them a
                                // second time.
                                if (page == 1)
                                    cellList.clear();
                                cellList.addAll(cells);
                                loading.setVisibility(View.GONE);
                                G.result = true;
                                rv_Adapter.notifyDataSetChanged();
                                // The endless-scroll listener is installed only after page 1
                                // succeeds, and its current_page argument is not used: the page
                                // field is bumped instead.
                                if (page == 1)
                                    rv_search.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
                                        @Override
                                        public void onLoadMore(int current_page) {
                                            page = page + 1;
                                            InitializeList();
                                        }
                                    });
                            }
                        });
                    } catch (Exception e) {
                        // A parse error on page 1 shows the no-data panel and removes the scroll
                        // listener; on later pages the rows already shown stay and only the stack
                        // trace is logged.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (page == 1) {
                                    showError_no_data();
                                    loading.setVisibility(View.GONE);
                                    rv_search.setOnScrollListener(null);
                                }
                            }
                        });
                        e.printStackTrace();
                    }
            }
        });
        thread.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // Without extras the request cannot be built, so the screen shows a toast and closes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            category = bundle.getInt("Type");
            query = bundle.getString("query");
            InitToolBar();
            InitializeLayout();
            InitializeList();
        } else {
            G.Toast("Search Error #18");
            finish();
        }
    }

    public void showError_no_data() {
        // Rewrites the field itself: with query "red%20car" the & becomes "red20car". Later calls
        // find no & and show that same text.
        emptyMessage = emptyMessage.replace("&", query);
        emptyMessage = emptyMessage.replace("%", "");
        // setText is called directly, so this method must run on the UI thread, as the timeout
        // runnable and the uiHandler runnable that call it do.
        titleText.setText(emptyMessage);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loading.setVisibility(View.GONE);
                    error.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                    // Retry shows the spinner, then either switches to the no-network panel or
                    // reloads the current page.
                    nodata.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loading.setVisibility(View.VISIBLE);
                            if (!G.isInternetAvailable())
                                showError_no_network();
                             else
                                InitializeList();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showError_no_network() {
        // Leaves the no-data panel as it is; InitializeList hides both panels when a retry starts.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loading.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stays on this panel while offline; once online it reloads the
                            // current page, and InitializeList hides this panel.
                            if (!G.isInternetAvailable())
                                showError_no_network();
                            else {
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
