/*
 * Shows a menu tab of four panels, each opening the StudyOfflinex activity with a different "type"
 * extra. onCreateView inflates tab_elearning and wires the click listeners at once, so the panels
 * respond as soon as the view is returned.
 */
package com.gardavan.igp2.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardavan.igp2.G;
import com.gardavan.igp2.R;
import com.gardavan.igp2.activities.StudyOfflinex;

public class Tab_StudyOffline extends Fragment {
    View rootView;
    LinearLayout newestDocumentsLayout, videoLayout, guideOnlineLayout, booksLayout,frameLayout;
    Handler layoutHandler;
    Handler handler = new Handler();
    private Cursor cursor;
    private LinearLayoutManager llm;

    /**
     * Binds the four panels and sets their listeners. The extras sent are NewestDocuments 1, Video
     * 2, Books 3 and Guide_Online 4. They are passed as String extras, not ints, so the receiver
     * must read them as strings.
     */
    private void InitializeLayout() {
        newestDocumentsLayout = rootView.findViewById(R.id.NewestDocuments);
        videoLayout = rootView.findViewById(R.id.Video);
        guideOnlineLayout = rootView.findViewById(R.id.Guide_Online);
        booksLayout = rootView.findViewById(R.id.Books);
        // frameLayout is a LinearLayout, so the view with id frmMain in tab_elearning must be one.
        frameLayout=rootView.findViewById(R.id.frmMain);

        layoutHandler = new Handler();

        newestDocumentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // G.currentActivity serves as the intent's context, while the fragment's own
                // startActivity launches it.
                Intent intent = new Intent(G.currentActivity, StudyOfflinex.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.currentActivity, StudyOfflinex.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });

        guideOnlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.currentActivity, StudyOfflinex.class);
                intent.putExtra("type", "4");
                startActivity(intent);
            }
        });

        booksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.currentActivity, StudyOfflinex.class);
                intent.putExtra("type", "3");
                startActivity(intent);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // tab_elearning must hold every id looked up in InitializeLayout; otherwise findViewById
        // returns null and setting a listener throws.
        rootView = inflater.inflate(R.layout.tab_elearning, container, false);

        InitializeLayout();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
