/*
 * Lets the user type or speak a search term, pick one of five search categories and open
 * SearchResultActivity with the chosen category code and the term. While the user types, each
 * change of the term stops the previous SearchThread and starts a new one. That thread fetches
 * suggestion tags from getWords.php in the background and posts them to the SearchBox through
 * mainHandler. The volatile isDead flag is what keeps a stopped thread from touching the UI, so
 * suggestions are added only if their thread has not been told to die. A one-time tap-target
 * prompt, remembered in shared preferences under step7, introduces the screen.
 */
package com.gardavan.igp2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class SearchActivity extends Master {

    SearchBox searchBox;
    TextView searchHintText;
    EditText searchEdit;
    /**
     * The suggestion thread started last; it is replaced on every non-empty term change, and the
     * old one is told to die first.
     */
    SearchThread searchThread;
    /**
     * Last term seen; filled by onSearchTermChanged and overwritten from the search box when the
     * search button is pressed, where spaces become %20 before it is passed on.
     */
    String query = "";
    /**
     * Created while the activity is constructed on the UI thread, so runnables that SearchThread
     * posts here run on the UI thread, where SearchBox may be touched.
     */
    final Handler mainHandler = new Handler();
    String serverUrl = G.SERVER;
    /**
     * Category code sent both to getWords.php and as the Type extra; it starts at 30 to match
     * radio_gozine1, which onCreate checks, and the radio listener sets it to a value from 30 to
     * 34.
     */
    int searchType = 30;
    private RadioGroup radioGroup;
    RelativeLayout noNetworkLayout;

    private void InitToolBar() {
        Toolbar myToolbar = findViewById(R.id.toolbar_searchActivity);
        ImageView btnBackToolbar = myToolbar.findViewById(R.id.ic_back_toolbar);
        btnBackToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        InitToolBar();
        searchEdit = findViewById(R.id.edit_search);
        final Button btnSearch = findViewById(R.id.btn_search);
        final RadioButton gozine1 = findViewById(R.id.radio_gozine1);
        gozine1.setChecked(true);

        // Retry panel: a tap hides it only when the network is back, otherwise it stays shown.
        noNetworkLayout = findViewById(R.id.retrybtn_noNetwork);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!G.isInternetAvailable()) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                } else
                    noNetworkLayout.setVisibility(View.GONE);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query = searchBox.getSearchText();
                // Length is counted before trimming, so a term of three spaces passes here and
                // reaches the blank test below, which shakes the field instead of searching; fewer
                // than three characters only shows a toast.
                if (query.length() > 2) {
                    final Animation shake = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.shake);
                    if (query.trim().equals("")) {
                        searchEdit.startAnimation(shake);
                    } else if (G.isInternetAvailable()) {
                        // Only spaces are escaped, e.g. "red car" is sent as "red%20car";
                        // SearchResultActivity appends it to its URL as it is.
                        query = query.replace(" ", "%20");
                        Intent i = new Intent(SearchActivity.this, SearchResultActivity.class);
                        i.putExtra("Type", searchType);
                        i.putExtra("query", query);
                        startActivity(i);
                    } else {
                        noNetworkLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    G.Toast("حداقل سه کارکتر در بخش جستجو وارد بفرمائید.");
                }
            }
        });

        radioGroup = findViewById(R.id.radio_group_search);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the checked button to its category code; an id not listed leaves searchType
                // unchanged.
                switch (i) {
                    case R.id.radio_gozine1:
                        searchType = 30;
                        break;
                    case R.id.radio_gozine2:
                        searchType = 31;
                        break;
                    case R.id.radio_gozine3:
                        searchType = 32;
                        break;
                    case R.id.radio_gozine4:
                        searchType = 33;
                        break;
                    case R.id.radio_gozine5:
                        searchType = 34;
                        break;
                }
            }
        });

        searchBox = findViewById(R.id.searchbox);
        searchHintText = findViewById(R.id.txtsearchbox);
        // Recognised speech comes back through onActivityResult below.
        searchBox.enableVoiceRecognition(this);

        searchBox.setSearchListener(new SearchBox.SearchListener() {
            @Override
            public void onSearchOpened() {
            }

            @Override
            public void onSearchClosed() {
            }

            @Override
            public void onSearchTermChanged(String term) {
                query = term;
                // An empty term only clears the list; a non-empty one also stops the previous
                // lookup, so a late reply cannot add suggestions for an old term, then starts a
                // fresh one.
                if (term.length() > 0) {
                    searchBox.clearResults();
                    if (searchThread != null)
                        searchThread.die();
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

            }

        });

        // The prompt is shown once: step7 is set to 1 right after show(), so later launches skip
        // this block even if the prompt was never dismissed.
        if (G.prefs.getInt("step7", 0) == 0) {
            // Uses the handler field declared further down; it is already set here, because field
            // initialisers run before onCreate.
            handler.postDelayed(new Runnable() {
                public void run() {
                    MaterialTapTargetPrompt.Builder updatePrompt = new MaterialTapTargetPrompt.Builder(SearchActivity.this)
                            .setTarget(searchHintText)
                            .setPrimaryText("جستجوی پیشرفته")
                            .setSecondaryText(getString(R.string.title6))
                            .setPrimaryTextSize(30f)
                            .setSecondaryTextSize(28f)
                            .setBackgroundColour(0xcc000000)
                            .setFocalColour(0x00000000)
                            .setSecondaryTextTypeface(G.typeFace)
                            .setPrimaryTextTypeface(G.typeFace)
                            .setCaptureTouchEventOutsidePrompt(true)
                            .setAutoFinish(false)
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override

                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    // Only a press on the focal area closes the prompt, since
                                    // auto-finish is turned off.
                                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED)
                                        prompt.dismiss();
                                }
                            });
                    updatePrompt.show();
                    SharedPreferences.Editor editor = G.prefs.edit();
                    editor.putInt("step7", 1);
                    editor.apply();

                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard on every resume; the offline panel is only shown here, never
        // hidden, which is left to its retry tap.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (!G.isInternetAvailable()) {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    Handler handler = new Handler();


    /**
     * Always starts a new thread; the caller must stop the previous one first, as
     * onSearchTermChanged does.
     */
    private void initilizeWord(String query) {
        searchThread = new SearchThread(query);
        searchThread.start();
    }

    /**
     * One suggestion lookup for one term. die() may be called from the UI thread at any moment, so
     * isDead is volatile and is checked after the request, inside the loop, before posting and
     * again inside the posted runnable.
     */
    class SearchThread extends Thread {

        private String searchTerm;
        private volatile boolean isDead = false;

        public SearchThread(String url) {
            this.searchTerm = url;
        }

        public void die() {
            interrupt();
            isDead = true;
        }

        public void run() {
            try {

                JSONParser jParser = new JSONParser();
                // The request carries the device id, searchType as read when the thread runs, the
                // UTF-8 encoded term and an md5 over the term, the device id and a fixed suffix.
                JSONObject jsonObj = jParser.getJSONFromUrl(G.SERVER + "getWords.php?device=" + G.android_id + "&type=" + searchType + "&searchQ=" + URLEncoder.encode(searchTerm, "UTF-8") + "&code=" + G.md5(searchTerm + G.android_id + "jhsf8484"));
                if (isDead)
                    return;
                // Each element of data must hold a tags string; a missing key, or a null reply
                // from the parser, throws and lands in the catch below.
                JSONArray result = jsonObj.getJSONArray("data");
                final List<SearchResult> options = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jsonReportsList = result.getJSONObject(i);
                    String title = jsonReportsList.getString("tags");
                    SearchResult option = new SearchResult(title, getResources().getDrawable(R.drawable.icon_searchx));
                    options.add(option);
                    if (isDead)
                        return;
                }
                if (isDead)
                    return;
                // The results are added and the list redrawn on the main thread. isDead is checked
                // again because die() may have been called while this was queued.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDead)
                            return;
                        for (SearchResult option : options)
                            searchBox.addSearchable(option);
                        searchBox.updateResults();
                    }
                });
            } catch (final Exception e) {
                // A failed lookup only logs the stack trace; the posted runnable does nothing but
                // check isDead, so no suggestions are added for this term.
                if (isDead)
                    return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDead)
                            return;
                    }
                });
                e.printStackTrace();

            }
        }
    }

    /**
     * Builds a string of 0 to 9 characters, since nextInt(10) gives 0..9; each character is a code
     * point from 32 to 127, as nextInt(96) gives 0..95 and 32 is added.
     */
    public static String random() {
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        int randomLength = generator.nextInt(10);
        char tempChar;
        for (int i = 0; i < randomLength; i++) {
            tempChar = (char) (generator.nextInt(96) + 32);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity get its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //If Voice recognition is successful then it returns RESULT_OK
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            //Store the voice recognized text in str
            ArrayList<String> str = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // EXTRA_RESULTS lists matches with the most likely first, so index 0 is put into the
            // search box.
            searchBox.populateEditText(str.get(0));
        }

        // Called for every result, handled above or not, so other request codes still reach the
        // base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
