/*
 * Pass-through activity that hands the designer's web address to whatever app views links, then
 * finishes at once, so it never shows a screen.
 */
package com.gardavan.igp2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** The copyright link: opens the designer's site and closes. */
public class PartoDesign extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when no app can open the link, since that failure is caught above.
        finish();
    }
}
