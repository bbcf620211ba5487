/*
 * Shows a fixed explanatory text and a recommendation line, then sends the user onward from three
 * buttons and a back arrow. onCreate inflates the layout first, and only then do initToolbar and
 * initView look up their views in it, so both must run after setContentView. initView sets a font
 * from the assets on the two text views and makes this activity the click handler of the three
 * buttons. onClick tells the buttons apart by view id: both confirm buttons open Package_Activity
 * and clear the task, while cancel and back return to Intro.
 */
package com.gardavan.igp2.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import com.gardavan.igp2.CustomView.MyjustifiedTextView;
import com.gardavan.igp2.G;
import com.gardavan.igp2.CustomView.MyTextView;
import com.gardavan.igp2.R;

/**
 * Implements View.OnClickListener so that one onClick serves the three buttons wired in initView;
 * the back arrow uses its own anonymous listener instead.
 */
public class ChangesNewVersionActivity extends Master implements View.OnClickListener {

    private static String TAG = "PermissionDemo";
    ImageView backButton;
    MyTextView titleView;
    MyjustifiedTextView contentView, titleContentView;
    CardView newVersionButton;
    MyTextView cancelButton, newChangesButton;
    private static final int REQUEST_WRITE_STORAGE = 1;

    /**
     * Fixed body text that initView places into contentView; it is a literal rather than a
     * resource, so it does not follow the device locale.
     */
    String contentText = "\u062f\u0631 \u0627\u06cc\u0646 \u0648\u0631\u0698\u0646 \u0634\u06cc\u0648\u0647 \u062f\u0627\u0646\u0644\u0648\u062f \u0645\u0637\u0627\u0644\u0628 \u0628\u0633\u06cc\u0627\u0631 \u062d\u0631\u0641\u0647 \u0627\u06cc \u062a\u0631 \u0648 \u0627\u0635\u0648\u0644\u06cc \u062a\u0631 \u0634\u062f\u0647 \u0627\u0633\u062a . \u067e\u0633 \u0627\u0632 \u06a9\u0644\u06cc\u06a9 \u0631\u0648\u06cc \u062f\u06a9\u0645\u0647 <<\u062a\u0627\u06cc\u06cc\u062f>> \u062f\u0631 \u0627\u0646\u062a\u0647\u0627 \u0645\u0634\u0627\u0647\u062f\u0647 \u0645\u06cc\u06a9\u0646\u06cc\u062f \u060c \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u062a\u0645\u0627\u0645\u06cc \u0645\u0637\u0627\u0644\u0628 \u062a\u0627\u0644\u06cc\u0641\u06cc \u0631\u0627 \u0628\u0635\u0648\u0631\u062a \u0628\u06a9 package  \u06cc\u06a9 \u062c\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0646\u06cc\u062f \u06cc\u0627 \u0628\u0647 \u0627\u062e\u062a\u06cc\u0627\u0631 \u062e\u0648\u062f \u060c  \u0647\u0631 \u0632\u0645\u0627\u0646\u06cc \u06a9\u0647 \u0645\u0627\u06cc\u0644 \u0628\u0648\u062f\u06cc\u062f \u0645\u0627\u0646\u0646\u062f \u0642\u0628\u0644 \u060c \u0647\u0631 \u0645\u0637\u0644\u0628\u06cc \u0631\u0627 \u06a9\u0647 \u0646\u06cc\u0627\u0632 \u062f\u0627\u0634\u062a\u06cc\u062f \u060c \u0628\u0635\u0648\u0631\u062a \u062a\u06a9\u06cc \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0646\u06cc\u062f. \u0648\u06cc\u0698\u06af\u06cc \u0627\u0635\u0644\u06cc \u062f\u0627\u0646\u0644\u0648\u062f package \u0627\u06cc\u0646 \u0627\u0633\u062a \u06a9\u0647 \u062f\u0631 \u0635\u0648\u0631\u062a \u062a\u0645\u0627\u06cc\u0644 \u060c \u0641\u0642\u0637 \u0628\u0627 \u06cc\u06a9\u0628\u0627\u0631 \u0627\u0646\u062c\u0627\u0645 \u062f\u0627\u0646\u0644\u0648\u062f \u060c \u062a\u0645\u0627\u0645\u06cc \u0645\u0637\u0627\u0644\u0628 \u062a\u0627\u0644\u06cc\u0641\u06cc \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0631\u0627 \u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0622\u0641\u0644\u0627\u06cc\u0646 \u0628\u0635\u0648\u0631\u062a \u0630\u062e\u06cc\u0631\u0647 \u0631\u0648\u06cc \u062f\u0633\u062a\u06af\u0627\u0647 \u062e\u0648\u062f \u062e\u0648\u0627\u0647\u06cc\u062f \u062f\u0627\u0634\u062a \u0648 \u062f\u06cc\u06af\u0631 \u0646\u06cc\u0627\u0632\u06cc \u0628\u0647 \u062f\u0627\u0646\u0644\u0648\u062f \u0645\u0637\u0627\u0644\u0628 \u0642\u0628\u0644\u06cc \u0628\u0647 \u0635\u0648\u0631\u062a \u062a\u06a9\u06cc \u0646\u06cc\u0633\u062a. \u0647\u0645 \u0686\u0646\u06cc\u0646 \u0627\u0632 \u0627\u06cc\u0646 \u0628\u0647 \u0628\u0639\u062f \u0627\u06af\u0631 \u0628\u0647 \u0639\u0646\u0648\u0627\u0646 \u0645\u062b\u0627\u0644 \u060c \u0645\u062d\u062a\u0648\u0627\u06cc \u0645\u0637\u0644\u0628 <<\u062f\u0631\u0645\u0627\u0646 \u0622\u0646\u0627\u0641\u06cc\u0644\u0627\u06a9\u0633\u06cc>> \u0628\u0631 \u0627\u0633\u0627\u0633 \u0631\u0641\u0631\u0627\u0646\u0633 \u0647\u0627\u06cc \u062c\u062f\u06cc\u062f \u0622\u067e\u062f\u06cc\u062a \u0634\u0648\u062f \u060c \u0622\u06cc\u06a9\u0648\u0646 \u062c\u062f\u06cc\u062f \u06a9\u0646\u0627\u0631 \u0644\u0648\u06af\u0648 IGP \u062f\u0631 \u0642\u0633\u0645\u062a \u0646\u0648\u0627\u0631 \u0628\u0627\u0644\u0627\u06cc \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u060c \u0628\u0647 \u0634\u0645\u0627 \u0647\u0634\u062f\u0627\u0631 \u062e\u0648\u0627\u0647\u062f \u062f\u0627\u062f \u06a9\u0647 \u0645\u0637\u0644\u0628 \u0642\u062f\u06cc\u0645\u06cc \u0622\u067e\u062f\u06cc\u062a \u0634\u062f\u0647 \u0627\u0633\u062a \u0648 \u0628\u0627 \u06a9\u0644\u06cc\u06a9 \u0631\u0648\u06cc \u0622\u0646 \u060c \u0645\u0637\u0644\u0628 \u0642\u062f\u06cc\u0645\u06cc <<\u062f\u0631\u0645\u0627\u0646 \u0622\u0646\u0627\u0641\u06cc\u0644\u0627\u06a9\u0633\u06cc>> \u0627\u0632 \u062d\u0627\u0641\u0638\u0647 \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u062d\u0630\u0641 \u0645\u06cc \u0634\u0648\u062f \u0648 \u0645\u0637\u0644\u0628 \u062c\u062f\u06cc\u062f \u0622\u067e\u062f\u06cc\u062a \u0634\u062f\u0647 \u0622\u0646 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u0648 \u0630\u062e\u06cc\u0631\u0647 \u062e\u0648\u0627\u0647\u062f \u0634\u062f.  ";
    /**
     * Fixed line that initView places into titleContentView.
     */
    String recommendationText = "\u0642\u0648\u06cc\u0627 \u062a\u0648\u0635\u06cc\u0647 \u0645\u06cc\u06a9\u0646\u0645 \u06a9\u0647 \u0628\u0627 \u06a9\u0644\u06cc\u06a9 \u0631\u0648\u06cc \u062f\u06a9\u0645\u0647 \u062c\u062f\u06cc\u062f \u060c \u0627\u06cc\u0646 \u062a\u063a\u06cc\u06cc\u0631\u0627\u062a \u0631\u0627 \u0628\u0647\u06cc\u0646\u0647 \u0627\u0639\u0645\u0627\u0644 \u06a9\u0646\u06cc\u062f";


    Handler handler = new Handler();

    /**
     * Sets the toolbar title to the app name and wires the back arrow; the view ids come from the
     * layout set in onCreate, so this must run after setContentView.
     */
    private void initToolbar(){
        titleView = findViewById(R.id.txt_title);
        titleView.setText(R.string.app_name);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens Intro rather than the screen that launched this one, and
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so pressing back from Intro does not return here.
                Intent intent = new Intent(getApplicationContext(), Intro.class);
                startActivity(intent);
                ChangesNewVersionActivity.this.finishAffinity();
            }
        });
    }
    /**
     * Looks up the content views and buttons, gives them their font and text, and attaches this
     * activity as their click listener.
     */
    private void initView() {
        newVersionButton = findViewById(R.id.btn_newviersion);


        titleContentView = findViewById(R.id.txt_titlecontent);
        contentView = findViewById(R.id.txt_content);
        cancelButton = findViewById(R.id.btn_cancel);
        newChangesButton = findViewById(R.id.btn_newchanes);

        // The font comes from fonts/farsi.ttf in the app assets, read through G.context; each
        // createFromAsset call builds its own Typeface object.
        contentView.setTypeface(Typeface.createFromAsset(G.context.getAssets(), "fonts/farsi.ttf"));
        titleContentView.setTypeface(Typeface.createFromAsset(G.context.getAssets(), "fonts/farsi.ttf"));

        contentView.setText(contentText);
        titleContentView.setText(recommendationText);



        // All three buttons share onClick, which branches on view.getId(), so a button whose id
        // matches no branch does nothing.
        cancelButton.setOnClickListener(this);
        newChangesButton.setOnClickListener(this);
        newVersionButton.setOnClickListener(this);




    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changes_new_version_activity);

        // setContentView must come before both init calls, because each of them calls findViewById
        // and needs the layout to exist.
        initToolbar();
        initView();


    }


    /**
     * btn_newviersion and btn_newchanes lead to the same place, and btn_cancel returns to Intro.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        if (view.getId() == R.id.btn_newviersion) {

            // Opens Package_Activity with a string extra keyed and valued "package";
            // finishAffinity then clears this activity and those below it with the same affinity,
            // so back from Package_Activity does not lead here.
            intent = new Intent(getApplicationContext(), Package_Activity.class);
            intent.putExtra("package", "package");
            startActivity(intent);
            finishAffinity();

        } else if (view.getId() == R.id.btn_cancel)

        {

            // Cancel finishes only this activity, unlike the other two branches, so activities
            // below it in the task stay behind Intro.
            startActivity(new Intent(getApplicationContext(), Intro.class));
            finish();

        } else if (view.getId() == R.id.btn_newchanes) {


            // Same effect as the btn_newviersion branch: the same intent, extra and
            // finishAffinity.
            intent = new Intent(getApplicationContext(), Package_Activity.class);
            intent.putExtra("package","package");
            startActivity(intent);
            finishAffinity();


        }


    }
}
