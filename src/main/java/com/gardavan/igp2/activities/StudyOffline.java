/*
 * Lists the rows of the local DownloadManager table that have status 2 and match the file type
 * passed in the launching intent, and filters them as the user types in an EditText. onCreate
 * reads the extras and then calls InitToolBar and InitializeLayout. InitializeLayout loads the
 * list once with an empty query and loads it again on every non-empty text change. InitializeList
 * builds a new adapter from a fresh cursor on each call. showError_no_data posts the retry view
 * through uiHandler, so InitializeLayout must create uiHandler and find retryView before the first
 * list load.
 */
package com.gardavan.igp2.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavan.igp2.G;
import com.gardavan.igp2.R;
import com.gardavan.igp2.adapters.RVAdapter_details;
import com.gardavan.igp2.helper.Cell_RV_Details;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

@SuppressWarnings("WeakerAccess")
public class StudyOffline extends AppCompatActivity {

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
     * Created in InitializeLayout on the thread that runs it. showError_no_data posts onto it, so
     * it must be set before InitializeList is first called.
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
    /**
     * Replaced by a new list on every InitializeList call and handed to that call's adapter.
     */
    List<Cell_RV_Details> cells;
    @SuppressWarnings("FieldCanBeLocal")
    int listType = 1;
    private Cursor cursor;
    private JSONArray products = null;
    private RelativeLayout error, retryView;
    private RVAdapter_details rv_Adapter;
    private RecyclerView rv_search;
    private int page = 1;
    private String query = "";
    private LinearLayoutManager layoutManager;
    /**
     * Read from the "type" extra in onCreate and bound as the typeFile parameter of every query.
     * If the extra is absent, getString gives null, and String.valueOf turns that into the text
     * "null", which is what gets bound.
     */
    String fileType = "";

    /**
     * The back icon in the toolbar only finishes this activity.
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
     * Must run after setContentView because it looks views up by id. It must also run before any
     * search, since InitializeList and showError_no_data use the fields it sets.
     */
    private void InitializeLayout() {
        resultList = findViewById(R.id.rv_tab);
        loadingView = findViewById(R.id.loading);
        retryView = findViewById(R.id.retrybtn_nodata);


        searchInput = findViewById(R.id.searchQ);
        searchBoxLabel = findViewById(R.id.txtsearchbox);

        uiHandler = new Handler();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text reloads the list, so emptying the field leaves the last
                // results on screen. Each change runs a database query on this thread.
                if (searchInput.getText().length() != 0) {
                    // Hides an earlier no-data state before the reload; InitializeList posts it
                    // visible again if this query fails.
                    retryView.setVisibility(View.GONE);
                    InitializeList(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // An empty query is shorter than 3 characters, so the first load shows every stored row of
        // this file type.
        InitializeList("");

        // step8 stays 0 until the hint has been shown. The flag is written right after show(), so
        // the hint appears only on the first visit even if the user never taps it.
        if (G.prefs.getInt("step8", 0) == 0) {
            // delayHandler is a field initialiser, so it already exists when onCreate reaches this
            // point; the prompt is built 500 ms later.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new MaterialTapTargetPrompt.Builder(StudyOffline.this)
                            .setTarget(searchInput)
                            .setPrimaryText("جستجوی آفلاین")
                            .setSecondaryText(getString(R.string.title7))
                            .setPrimaryTextSize(30f)
                            .setSecondaryTextSize(28f)
                            .setBackgroundColour(0xcc000000)
                            .setFocalColour(0)
                            .setSecondaryTextTypeface(G.typeFace)
                            .setPrimaryTextTypeface(G.typeFace)
                            .setCaptureTouchEventOutsidePrompt(false)
                            .setAutoFinish(false)
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    // Only the focal-pressed state dismisses the prompt;
                                    // auto-finish is off, so other states leave it showing.
                                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {

                                        prompt.dismiss();
                                    }
                                }
                            })
                            .show();
                    SharedPreferences.Editor e = G.prefs.edit();
                    e.putInt("step8", 1);
                    // commit writes the preference synchronously before the runnable returns.
                    e.commit();
                }
            }, 500);
        }
    }

    Handler delayHandler = new Handler();

    /**
     * Replaces the list with the matching rows, highest id first. Text under 3 characters is
     * ignored and every row of the type is shown. Longer text is wrapped as %text% and matched
     * with LIKE against title, Description and cat, so "math" becomes "%math%". The text is bound
     * as a parameter, but any % or _ in it still acts as a LIKE wildcard.
     */
    private void InitializeList(String query_text) {
        cells = new ArrayList<>();
        loadingView.setVisibility(View.VISIBLE);
        if (query_text.length() < 3) {
            cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `status`=2 AND `typeFile`=? ORDER BY `id` DESC ",
                    new String[]{String.valueOf(fileType)});
        } else {
            String pattern = "%" + query_text + "%";
            cursor = G.myDB.rawQuery("SELECT * FROM `DownloadManager` WHERE `status`=2  AND `typeFile`=? AND (`title` LIKE ? OR `Description` LIKE ? OR `cat` LIKE ?) ORDER BY `id` DESC ",
                    new String[]{String.valueOf(fileType), pattern, pattern, pattern});
        }
        // A row that throws while being read is skipped after the cursor advances, so the loop
        // still ends. That failure posts the retry view even though the other rows still load.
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
                    // True once any row has been read, and false when the query returns no rows.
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
        // Closed before the adapter is built, because cells already holds every value the adapter
        // needs.
        cursor.close();
        // A new layout manager and adapter are created on each call instead of updating the
        // previous adapter.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        resultList.setLayoutManager(layoutManager);

        RVAdapter_details adapter = new RVAdapter_details(cells);

        resultList.setAdapter(adapter);
        resultList.setHasFixedSize(true);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_offline);
        // Without extras the activity shows an error toast and closes. With extras, fileType is
        // the value every query depends on.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            listType = extras.getInt("Type");
            query = extras.getString("query");
            fileType = extras.getString("type");
            InitToolBar();
            InitializeLayout();

        } else {
            G.Toast("Search Error #18");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    /**
     * Posts onto uiHandler rather than changing views directly, so the retry view appears after
     * the running InitializeList has hidden the loader. A tap on retry shows the loader and
     * reloads with an empty query, which means the full list for the type, whatever text is in the
     * search field.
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
