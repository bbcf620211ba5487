/*
 * Builds the tutorial pager: eight titles from string resources and eight image entries, paired by
 * position in ImageSlider_Adapter, with a CircleIndicator showing the current page.
 */
package com.gardavan.igp2.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.gardavan.igp2.R;
import com.gardavan.igp2.adapters.ImageSlider_Adapter;

import java.util.ArrayList;
import java.util.Arrays;

import me.relex.circleindicator.CircleIndicator;

/** The app's guide: the tutorial slides, the last of which leads to the main screen. */
public class Guide_App_Activity extends Master {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ArrayList<String> titles = new ArrayList<String>();
        // Titles are added in the same order as the images below, so index n of one list goes with
        // index n of the other.
        for (int id : new int[]{R.string.title1, R.string.title2, R.string.title3, R.string.title4,
                R.string.title5, R.string.title6, R.string.title7, R.string.title8})
            titles.add(getString(id));
        ArrayList<Integer> images = new ArrayList<Integer>(Arrays.asList(R.drawable.rahnam1, R.drawable.rahnam2,
                R.drawable.rahnam3, R.drawable.rahnam4, R.drawable.rahnam5, R.drawable.rahnam6, R.drawable.rahnam7, 6));

        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter is set before the indicator is bound, because the indicator takes its dots
        // from the pager's adapter.
        viewPager.setAdapter(new ImageSlider_Adapter(this, this, images, titles));
        ((CircleIndicator) findViewById(R.id.indicator)).setViewPager(viewPager);
    }
}
