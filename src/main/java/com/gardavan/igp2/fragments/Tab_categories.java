/*
 * Lists the top-level categories from the server in a vertical list and opens
 * Details_sub_category_activity for a tapped one. onCreateView sets up the views and, 1000 ms
 * later, fetchData runs the LoadAllProducts task. onPreExecute shows the loading view and posts a
 * 15 s timeout; doInBackground fetches and parses the list; onPostExecute shows it. The shared
 * G.result flag tells the timeout whether the list arrived, and the no-data and no-network views
 * both retry through fetchData.
 */
package com.gardavan.igp2.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;
import com.gardavan.igp2.activities.Details_sub_category_activity;
import com.gardavan.igp2.adapters.RVAdapter_Category;
import com.gardavan.igp2.adapters.RecyclerItemClickListener;
import com.gardavan.igp2.helper.Cell_RV_tab1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_categories extends Fragment {

    //    Views.
    View rootView;
    RecyclerView recyclerView;
    private JSONObject currentItem;

    Handler timeoutHandler;

    Handler handler;
    RelativeLayout loadingLayout;
    RelativeLayout noDataLayout;
    RelativeLayout noNetworkLayout;
    FrameLayout mainFrame;

    private Entity mEntity;
    /**
     * Rebuilt on each load by the background step and read by showCategories on the UI thread;
     * null until the first load.
     */
    List<Cell_RV_tab1> categoryCells = null;
    /**
     * The tap listener currently on recyclerView, kept so the next load can remove it before
     * adding its own.
     */
    RecyclerItemClickListener rowClicks;
    private JSONArray products = null;
    int parentId = 0;
    int categoryType = 0;
    public Tab_categories() {
    }

    /**
     * Stores the given id and type into parentId and categoryType.
     */
    @SuppressLint("ValidFragment")
    public Tab_categories(int id, int mEntity) {
        this.parentId = id;
        this.categoryType = mEntity;
    }

    /**
     * Must run before fetchData or either error method, since they use these views and handler.
     * The handler is made on the thread that calls this, the UI thread in onCreateView.
     */
    private void InitializeLayout() {

        recyclerView = rootView.findViewById(R.id.rv_tab);
        loadingLayout = rootView.findViewById(R.id.loading);
        noDataLayout = rootView.findViewById(R.id.retrybtn_nodata);
        noNetworkLayout = rootView.findViewById(R.id.retrybtn_noNetwork);
        mainFrame = rootView.findViewById(R.id.frmMain);
        handler = new Handler();

    }

    /**
     * Sets the activity's pending transition from the display rotation: the left slide at 0 or 180
     * degrees, and slide up and down at 90 or 270. The first call already sets the left slide, so
     * that pair stays if no branch matches.
     */
    private void anim() {
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
            super.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
            super.getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        }
    }

    /**
     * Offline, shows the no-network view without starting a task; each online call starts a new
     * LoadAllProducts.
     */
    private void fetchData() {
        if (!G.isInternetAvailable()) {
            showError_no_network();
        } else {
            new LoadAllProducts().execute();
        }

    }

    /**
     * Fills categoryCells on the AsyncTask's worker thread and then shows it on the UI thread.
     */
    public class LoadAllProducts extends AsyncTask<String, String, String>
    {

        // Creating JSON Parser object
        JSONParser jParser = new JSONParser();

        // url to get the category list
        String categoriesUrl = G.SERVER +"db_get_categories.php";

        // JSON Node names
        private static final String TAG_SUCCESS = "success";
        private static final String TAG_NAME = "title";
        private static final String TAG_ID = "id";
        private static final String TAG_IMAGE = "image";
        private static final String TAG_DOCUMENT = "groups";
        private static final String TAG_NO_ITEMS = "NumberItems";

        /**
         * Value of "success" in the last response; only 1 means the list is present.
         */
        int successCode;

        /**
         * Before starting background thread
         * Show the loading view and start the timeout check
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noNetworkLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            G.result = false;
            loadingLayout.setVisibility(View.VISIBLE);
            // A new timeout handler for each run. After 15 s it shows the no-data view if G.result
            // is still false, which covers a null response, a failed parse and a late reply.
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!G.result) {
                        showError_no_data();
                    }
                }
            }, 15000);
        }

        /**
         * getting all top-level categories from url
         * */
        protected String loadCategories(String... args) {
            // getting JSON string from URL
            JSONObject json = jParser.getJSONFromUrl(categoriesUrl +"?code="+G.md5(G.android_id
                    +"SALT_PLACEHOLDER")+"&device="+G.android_id+"&ParentId="+0);

            // Always returns null; the result reaches showCategories through categoryCells
            // instead.
            try {
                // A fresh list on each run, so rows from an earlier load never mix with this one.
                categoryCells = new ArrayList<Cell_RV_tab1>();

                if (json != null)
                {
                    successCode = json.getInt(TAG_SUCCESS);
                    // Any other success value posts the no-data view and leaves the list empty.
                    if (successCode == 1) {
                        // categories found
                        products = json.getJSONArray(TAG_DOCUMENT);

                        // looping through all categories
                        for (int i = 0; i < products.length(); i++) {
                            currentItem = products.getJSONObject(i);

                            Cell_RV_tab1 d = new Cell_RV_tab1();
                            d.setId(currentItem.getString(TAG_ID));
                            d.setName(currentItem.getString(TAG_NAME));
                            // The id must be numeric. A non-numeric id throws, the catch shows the
                            // no-data view, and rows added before it are still shown by
                            // showCategories.
                            int id = Integer.valueOf(currentItem.getString(TAG_ID));

                            // categories 30 to 34 are not listed here
                            if(id!=30 && id!=31 && id != 32 && id != 33 && id != 34){
                                categoryCells.add(d);
                            }
                        }
                        // Set only after the whole array is read, so the 15 s check leaves the
                        // view alone after a full parse.
                        G.result = true;
                    } else {
                        // no categories found
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError_no_data();
                            }
                        });
                    }
                }else {
                    // no response
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError_no_data();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // showError_no_data posts to handler itself, so it can be called here on the
                // worker thread.
                showError_no_data();
            }

            return null;
        }

        protected void showCategories(String file_url) {
            // hide the loading view after getting all categories
            loadingLayout.setVisibility(View.GONE);
            // An empty result leaves the recycler and any earlier adapter unchanged; the error
            // view comes from the load paths. A list that came after the timeout takes the
            // no-data view away, and its taps read the rows it shows.
            if (categoryCells.size() != 0) {
                noDataLayout.setVisibility(View.GONE);
                final List<Cell_RV_tab1> shownCells = categoryCells;
                // A new layout manager, adapter and animator are set on every non-empty load.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                RVAdapter_Category category = new RVAdapter_Category(categoryCells);
                recyclerView.setAdapter(category);
                recyclerView.setHasFixedSize(true);
                RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
                // Rows animate in and out over 1000 ms each.
                animator.setAddDuration(1000);
                animator.setRemoveDuration(1000);
                recyclerView.setItemAnimator(animator);

                // Drops the listener an earlier load added, so that one tap starts one activity.
                recyclerView.removeOnItemTouchListener(rowClicks);
                recyclerView.addOnItemTouchListener(rowClicks = new RecyclerItemClickListener(rootView.getContext(),
                        new RecyclerItemClickListener.OnItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position) {

                                Intent intent = new Intent(rootView.getContext(), Details_sub_category_activity.class);
                                Bundle bundle = new Bundle();
                                // The tapped row's id is parsed back to an int and passed with its
                                // name as "ID_Parent" and "Name_Parent", inside a bundle stored
                                // under the "Bundle" extra.
                                bundle.putInt("ID_Parent", Integer.parseInt(shownCells.get(position).getId()));
                                bundle.putString("Name_Parent", shownCells.get(position).getName());
                                intent.putExtra("Bundle", bundle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                rootView.getContext().startActivity(intent);

                            }
                        }));
            }
        }

        /**
         * After completing background task show the categories
         * **/

        protected void onPostExecute(String file_url) {
            showCategories(file_url);
        }

        @Override
        protected String doInBackground(String... arg0) {
            return loadCategories(arg0);
        }
    }

    /**
     * Builds the fragment through the empty constructor and stores entity in mEntity; parentId and
     * categoryType stay 0.
     */
    public static Tab_categories getInstance(Entity entity) {
        Tab_categories f = new Tab_categories();
        f.mEntity = entity;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab1, container, false);

        InitializeLayout();
        // The first load starts 1000 ms after the view is returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchData();
            }
        }, 1000);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume while offline shows the no-network view; coming back online does not reload
        // by itself.
        if (!G.isInternetAvailable()) {
            showError_no_network();
        }
    }


    /**
     * Posted on handler, so callers on any thread may use it. It shows the no-data view and, if
     * offline, then the no-network view over it. A tap shows the loading view and retries through
     * fetchData, or shows the no-network view while still offline.
     */
    public void showError_no_data() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    if (!G.isInternetAvailable()) {
                        showError_no_network();
                    }
                    noDataLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            if (!G.isInternetAvailable()) {
                                showError_no_network();
                            } else {

                                fetchData();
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
     * Leaves the no-data view as it is. Its tap retries through fetchData once online, and while
     * offline it just posts this view again.
     */
    public void showError_no_network() {
        handler.post(new Runnable() {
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
                                fetchData();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    } }
