/*
 * Stand-in for the persistent search box library, which no registry serves: a text field with a
 * voice button and a list of suggestions below it, with only what this app calls. Typing reports
 * each term, the keyboard's search action reports a search, and a tapped suggestion fills the
 * field and is reported. Emptying the field, a search and a tapped suggestion each close the
 * suggestions, reported as onSearchCleared.
 */
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchBox extends LinearLayout {

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        void onResultClick(SearchResult result);

        void onSearchCleared();
    }

    /** The request code of the voice search; the activity's onActivityResult receives it. */
    public static final int VOICE_RECOGNITION_CODE = 1234;

    private final EditText search;
    private final ImageView mic;
    private final ListView results;
    private final List<SearchResult> searchables = new ArrayList<SearchResult>();
    private final ArrayAdapter<String> adapter;
    private SearchListener listener;
    private Activity voiceActivity;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        search = new EditText(context);
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.addView(search, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mic = new ImageView(context);
        mic.setImageResource(android.R.drawable.ic_btn_speak_now);
        mic.setVisibility(GONE);
        bar.addView(mic, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        results = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        results.setAdapter(adapter);
        addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null)
                    return;
                listener.onSearchTermChanged(s.toString());
                if (s.length() == 0)
                    closeResults();
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                if (listener != null)
                    listener.onSearch(getSearchText());
                closeResults();
                return true;
            }
        });
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResult result = searchables.get(position);
                populateEditText(result.title);
                if (listener != null)
                    listener.onResultClick(result);
                closeResults();
            }
        });
        mic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                voiceActivity.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
            }
        });
    }

    private void closeResults() {
        clearResults();
        if (listener != null)
            listener.onSearchCleared();
    }

    public void enableVoiceRecognition(Activity activity) {
        voiceActivity = activity;
        mic.setVisibility(VISIBLE);
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setHint(String hint) {
        search.setHint(hint);
    }

    public String getSearchText() {
        return search.getText().toString();
    }

    public void populateEditText(String text) {
        search.setText(text);
        search.setSelection(text.length());
    }

    public void addSearchable(SearchResult result) {
        searchables.add(result);
    }

    public void clearResults() {
        searchables.clear();
        adapter.clear();
    }

    /** Shows the suggestions added since the last clear. */
    public void updateResults() {
        adapter.clear();
        for (SearchResult result : searchables)
            adapter.add(result.title);
    }
}
