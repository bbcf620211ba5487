/*
 * Activity that builds a bare FrameLayout in code and places Fragment_Email in it.
 */
package com.gardavan.igp2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.gardavan.igp2.fragments.Fragment_Email;

/** The profile screen: hosts Fragment_Email, which edits the account's email. */
public class UserPanel extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The frame needs an id to serve as the fragment container.
        frame.setId(android.R.id.content + 1);
        setContentView(frame);
        // After recreation the FragmentManager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(frame.getId(), new Fragment_Email()).commit();
    }
}
