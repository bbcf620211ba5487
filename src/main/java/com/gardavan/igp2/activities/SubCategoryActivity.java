/*
 * Shows the child categories of one parent category. onCreate reads the parent ID from the
 * launching intent, shows a loading view and starts a background task that downloads the category
 * list as JSON. The task fills the shared categories field off the main thread. Its post-execute
 * step then hides the loading view and either fills the RecyclerView or shows a toast and closes
 * the screen when no rows came back. Tapping a row opens Details_sub_category_activity with that
 * row's ID and name under the same "Bundle" extra key this screen reads.
 */
package com.gardavan.igp2.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;
import com.gardavan.igp2.adapters.RVAdapter_Category;
import com.gardavan.igp2.adapters.RecyclerItemClickListener;
import com.gardavan.igp2.helper.Cell_RV_tab1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SubCategoryActivity  extends Master {

    /**
     * Sent to the server as the ParentId query parameter, so it must be read before fetchData
     * runs.
     */
    int parentId;
    Bundle bundle;
    RecyclerView recyclerView;
    RelativeLayout loadingView;
    /**
     * Written by the background task and read by showResult and the click handler; the adapter is
     * built on this same list, so adapter positions are indices into it.
     */
    List<Cell_RV_tab1> categories = null;
    private JSONArray products = null;
    private JSONObject currentGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);

        InitializeToolbar();
        // The views must be looked up and the parent ID read before fetchData, because the task
        // uses loadingView and parentId.
        Initialize();
        getBundle();

        loadingView.setVisibility(View.VISIBLE);
        fetchData();
    }

    private void Initialize() {
        recyclerView = findViewById(R.id.rv_sub_category_activity);
        loadingView = findViewById(R.id.loading);
    }

    private void fetchData() {
        // a String[] is passed so that doInBackground can cast its params to String[]
        new LoadAllProducts().execute(new String[0]);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The launching intent must carry a "Bundle" extra, or getInt is called on null; a bundle
     * without "ID_Parent" yields 0.
     */
    public void getBundle() {
        bundle = getIntent().getBundleExtra("Bundle");
        parentId = bundle.getInt("ID_Parent");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class LoadAllProducts extends AsyncTask {

        int success;
        String url = G.SERVER + "db_get_categories.php";
        private static final String TAG_SUCCESS = "success";
        private static final String TAG_DOCUMENT = "groups";
        private static final String TAG_ID = "id";
        private static final String TAG_NAME = "title";
        private static final String TAG_IMAGE = "image";

        /**
         * Runs on the background thread. It resets categories to an empty list, then appends one
         * Cell_RV_tab1 per element of "groups" when success equals 1, so a response with success 1
         * and two groups gives a two-item list. A null response or any other success value leaves
         * the list empty, and an exception keeps only the items read before it. The result reaches
         * the UI step only through the categories field.
         */
        protected String fetchCategories(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json;

            // The query carries an MD5 of the device ID joined with a fixed string, the device ID
            // itself, and the parent ID.
            json = jParser.getJSONFromUrl(url + "?code=" + G.md5(G.android_id + "YOUR_SALT_HERE") + "&device=" + G.android_id + "&ParentId=" + parentId);
            try {
                categories = new ArrayList<>();
                // Checking for SUCCESS TAG
                if (json != null) {
                    success = json.getInt(TAG_SUCCESS);
                    if (success == 1) {
                        Log.d("All Products: ", json.toString());
                        // products found
                        // Getting Array of Products
                        products = json.getJSONArray(TAG_DOCUMENT);
                        // looping through All Products
                        for (int i = 0; i < products.length(); i++) {
                            currentGroup = products.getJSONObject(i);

                            Cell_RV_tab1 content = new Cell_RV_tab1();

                            // getString throws if a group lacks id, title or image, which ends the
                            // loop and keeps the earlier items.
                            content.setId(currentGroup.getString(TAG_ID));
                            content.setName(currentGroup.getString(TAG_NAME));
                            content.setImage(currentGroup.getString(TAG_IMAGE));
                            // adding item to the list
                            categories.add(content);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Runs on the main thread after the background step, so it may touch the views.
         */
        protected void showResult(String fileUrl) {

            loadingView.setVisibility(View.GONE);

            // fetchCategories assigns a new list before parsing, so a failed or empty fetch lands
            // in the else branch.
            if (categories.size() != 0) {

                recyclerView.setLayoutManager(new LinearLayoutManager(SubCategoryActivity.this));
                RVAdapter_Category adapter = new RVAdapter_Category(categories);

                recyclerView.setAdapter(adapter);

                recyclerView.setHasFixedSize(true);

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        Intent intent = new Intent(SubCategoryActivity.this, Details_sub_category_activity.class);

                        Bundle bundle = new Bundle();
                        // The ID string must parse as a decimal int or parseInt throws; it becomes
                        // the next screen's ID_Parent.
                        bundle.putInt("ID_Parent", Integer.parseInt(categories.get(position).getId()));
                        bundle.putString("Name_Parent", categories.get(position).getName());

                        intent.putExtra("Bundle", bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                }));

            } else {
                // With no rows, a toast is shown and the activity closes instead of showing an
                // empty list.
                G.Toast("آیتمی جهت نمایش وجود ندارد !");
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchCategories((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }
    }

}
