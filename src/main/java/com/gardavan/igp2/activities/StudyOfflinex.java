/*
 * Shows the same offline list of downloaded rows, but searches through a persistent SearchBox with
 * suggestions and voice input. Rows of DownloadManager with status 2 and the intent's file type
 * fill a RecyclerView. Each change of the search term rebuilds the SearchBox suggestions from the
 * same table through initilizeWord. Clearing the search runs InitializeList with only the part of
 * the box text before resultSeparator. onActivityResult puts a voice-recognition match back into
 * the box. Both query methods share the cursor field, and each opens and closes it within one
 * call.
 */
package com.gardavan.igp2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavan.igp2.G;
import com.gardavan.igp2.R;
import com.gardavan.igp2.adapters.RVAdapter_details;
import com.gardavan.igp2.helper.Cell_RV_Details;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

@SuppressWarnings("WeakerAccess")
public class StudyOfflinex extends AppCompatActivity {

    private static final String TAG_CAT = "cat";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_DOCUMENT = "groups";
    private static final String TAG_PRICE_TYPE = "type";
    private static final String TAG_NAME = "title";
    private static final String TAG_DATE = "date";
    private static final String TAG_PAGE_COUNT = "pageCount";
    private static final String TAG_URL = "url";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_DESC = "desc";
    private static final String TAG_ID = "id";
    private static final String TAG_PDF_NAME = "pdfName";
    /**
     * Created in InitializeLayout. showError_no_data posts onto it, so it must exist before the
     * first list or suggestion load.
     */
    @SuppressWarnings("FieldCanBeLocal")
    Handler uiHandler;
    @SuppressWarnings("FieldCanBeLocal")
    String noResultMessage = "مطلبی با کلمه «&» پیدا نشد.";
    EditText searchInput;
    RecyclerView resultList;
    TextView searchBoxLabel;
    RelativeLayout loadingView;
    List<Cell_RV_Details> items = new ArrayList<>();
    List<Cell_RV_Details> cells;
    @SuppressWarnings("FieldCanBeLocal")
    int listType = 1;
    /**
     * Found only after the first InitializeList call. That call is safe because neither it nor
     * showError_no_data touches the SearchBox.
     */
    SearchBox searchBox;
    private Cursor cursor;
    private JSONArray products = null;
    private RelativeLayout error, retryView;
    private RVAdapter_details rv_Adapter;
    private RecyclerView rv_search;
    private int page = 1;
    private String query = "";
    private LinearLayoutManager layoutManager;
    /**
     * Taken from the "type" extra and bound as typeFile in every query here. A missing extra
     * becomes the text "null" through String.valueOf.
     */
    String fileType = "";

    /**
     * The toolbar's back icon only finishes the activity.
     */
    private void InitToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_searchView);
        ImageView btnBack = toolbar.findViewById(R.id.ic_back_toolbar);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Needs setContentView to have run. It sets every view field the query methods and the error
     * view rely on.
     */
    private void InitializeLayout() {
        resultList = findViewById(R.id.rv_tab);
        loadingView = findViewById(R.id.loading);
        retryView = findViewById(R.id.retrybtn_nodata);


        searchInput = findViewById(R.id.searchQ);
        searchBoxLabel = findViewById(R.id.txtsearchbox);

        uiHandler = new Handler();

        // The hint targets searchBoxLabel, which is found above, and it runs 500 ms after this
        // method. The prompt captures touches outside itself and is dismissed only by a press on
        // its focal area. The step8 flag is stored right after show(), so the hint appears once.
        if (G.prefs.getInt("step8", 0) == 0) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new MaterialTapTargetPrompt.Builder(StudyOfflinex.this)
                            .setTarget(searchBoxLabel)
                            .setPrimaryText("جستجوی آفلاین")
                            .setSecondaryText(getString(R.string.title7))
                            .setPrimaryTextSize(30f)
                            .setSecondaryTextSize(28f)
                            .setBackgroundColour(0xcc000000)
                            .setFocalColour(0)
                            .setSecondaryTextTypeface(G.typeFace)
                            .setPrimaryTextTypeface(G.typeFace)
                            .setCaptureTouchEventOutsidePrompt(true)
                            .setAutoFinish(false)
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {

                                        prompt.dismiss();
                                    }
                                }
                            })
                            .show();
                    SharedPreferences.Editor e = G.prefs.edit();
                    e.putInt("step8", 1);
                    e.commit();
                }
            }, 500);
        }
        // An empty query loads every stored row of this file type before the search box is wired.
        InitializeList("");

        searchBox = findViewById(R.id.searchbox);
        searchBoxLabel = findViewById(R.id.txtsearchbox);
        // The library handles the voice request; the spoken text comes back through
        // onActivityResult.
        searchBox.enableVoiceRecognition(this);
        searchBox.setHint("جستجو...");
        searchBox.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {
            }

            @Override
            public void onSearchClosed() {
            }

            @Override
            public void onSearchTermChanged(String term) {
                // A non-empty term drops the old suggestions, hides the retry view and rebuilds
                // suggestions from the database. An empty term only clears them. The RecyclerView
                // list is not refreshed here.
                searchTerm = term;
                if (term.length() > 0) {
                    searchBox.clearResults();
                    retryView.setVisibility(View.GONE);
                    initilizeWord(term);

                } else {
                    searchBox.clearResults();
                }
            }

            @Override
            public void onSearch(String searchTerm) {

            }

            @Override
            public void onResultClick(SearchResult result) {

            }

            @Override
            public void onSearchCleared() {
                // A picked suggestion reads title + resultSeparator + tags, so the first split
                // part is the title alone. For example, "Algebra" followed by the separator and
                // its tags gives "Algebra". An empty box splits to one empty string, which reloads
                // the full list. The separator has no regex metacharacters, so split matches it
                // literally. A title that contains the separator is cut at that point.
                String[] query_a = searchBox.getSearchText().split(resultSeparator);
                InitializeList(query_a[0]);
            }

        });
    }

    Handler delayHandler = new Handler();
    String searchTerm = "";

    /**
     * Works like a filtered reload. Text under 3 characters shows every row of the type. Longer
     * text is matched as %text% against title and Description only.
     */
    private void InitializeList(String query_text) {
        cells = new ArrayList<>();
        loadingView.setVisibility(View.VISIBLE);
        if (query_text.length() < 3) {
            cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `status`=2 AND (`typeFile`=?   ) ORDER BY `id` DESC ",
                    new String[]{String.valueOf(fileType)});
        } else {
            String pattern = "%" + query_text + "%";
            cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `status`=2  AND (`typeFile`=?  ) AND (`title` LIKE ? OR `Description` LIKE ? ) ORDER BY `id` DESC ",
                    new String[]{String.valueOf(fileType), pattern, pattern});
        }
        // A row that throws is skipped after the cursor advances, and the retry view is posted.
        // isCorrectSearch becomes true once any row is read, and false when none are found.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Cell_RV_Details clp = new Cell_RV_Details();
                try {
                    clp.setId(cursor.getString(cursor.getColumnIndex("appid")));
                    clp.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    clp.setImage(cursor.getString(cursor.getColumnIndex("image")));
                    clp.setPrice_type("1");
                    clp.setIsStudyOffline("1");
                    clp.setFile_name(cursor.getString(cursor.getColumnIndex("file")));
                    clp.setCat(cursor.getString(cursor.getColumnIndex("cat")));
                    clp.setDate(cursor.getString(cursor.getColumnIndex("year")));
                    clp.setSize(cursor.getString(cursor.getColumnIndex("sizeOnDisk")));
                    clp.setPageCount(cursor.getString(cursor.getColumnIndex("page_count")));
                    clp.setDesc(cursor.getString(cursor.getColumnIndex("Description")));
                    clp.setType(fileType);
                    cells.add(clp);
                    cursor.moveToNext();
                    G.isCorrectSearch = true;
                } catch (Exception e) {
                    showError_no_data();
                    e.printStackTrace();
                    cursor.moveToNext();
                }
            }
        } else {
            G.isCorrectSearch = false;
            showError_no_data();
        }
        // Closed before the adapter is built; a new layout manager and adapter replace the old
        // ones on every call.
        cursor.close();
        layoutManager = new LinearLayoutManager(getApplicationContext());
        resultList.setLayoutManager(layoutManager);

        RVAdapter_details adapter = new RVAdapter_details(cells);

        resultList.setAdapter(adapter);
        resultList.setHasFixedSize(true);
        loadingView.setVisibility(View.GONE);
    }

    // Separates the title from the tags in a search suggestion
    String resultSeparator = "                                        o";

    /**
     * Rebuilds the SearchBox suggestions for a term, highest id first. The threshold is 2
     * characters, lower than InitializeList's 3, so "a" offers every row of the type, while "ab"
     * becomes "%ab%" matched on title and Description. Each row becomes one SearchResult whose
     * text is title + resultSeparator + tags, shown with a fixed icon.
     */
    private void initilizeWord(String query) {
        if (query.length() < 2) {
            cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `status`=2 AND (`typeFile`=? ) ORDER BY `id` DESC ",
                    new String[]{String.valueOf(fileType)});
        } else {
            String pattern = "%" + query + "%";
            cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `status`=2  AND (`typeFile`=? ) AND (`title` LIKE ? OR `Description` LIKE ?) ORDER BY `id` DESC ",
                    new String[]{String.valueOf(fileType), pattern, pattern});
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                try {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String tags = cursor.getString(cursor.getColumnIndex("Description"));
                    // Keeps the text between the first and second occurrence of the tag marker in
                    // Description. If the marker is absent, or sits only at the end, split gives
                    // one element, index 1 throws, and tags keeps the whole description.
                    try {
                        tags = tags.split("تگ\u200cها:")[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SearchResult option = new SearchResult(title + resultSeparator + tags, getResources().getDrawable(R.drawable.icon_searchx));
                    searchBox.addSearchable(option);
                    // The cursor advances on both the success and the failure path, so a bad row
                    // cannot stop the loop from ending.
                    cursor.moveToNext();
                } catch (Exception e) {
                    e.printStackTrace();
                    cursor.moveToNext();
                }
            }
        } else {
            // With no matches the retry view is shown, and the suggestions cleared before this
            // call stay empty.
            showError_no_data();
        }
        cursor.close();
        // Applies all suggestions added in this call at once, after the cursor is closed.
        searchBox.updateResults();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1234 with RESULT_OK is handled, and the first recognised phrase is
        // written into the search box.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchBox.populateEditText(matches.get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_offlinex);
        // Without extras the activity closes without a message. With them, fileType drives every
        // query.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            listType = extras.getInt("Type");
            query = extras.getString("query");
            fileType = extras.getString("type");
            InitToolBar();
            InitializeLayout();

        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    /**
     * Posted through uiHandler so the retry view appears after the running load hides the loader.
     * A tap on retry reloads the full list with an empty query, not the search-box text.
     */
    public void showError_no_data() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    loadingView.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                    retryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingView.setVisibility(View.VISIBLE);
                            InitializeList("");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
