/*
 * Builds an intro slider by reading eight title strings from resources and pairing them by index
 * with eight image resource ids, handing both lists to ImageSlider_Adapter on the ViewPager and
 * linking a CircleIndicator to it. onCreate first starts MainActivity and calls finish(), then
 * sets up the pager. finish() does not return from onCreate, so the pager setup still runs.
 * G.context is refreshed in both onCreate and onResume.
 */
package com.gardavan.igp2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.gardavan.igp2.G;
import com.gardavan.igp2.R;
import com.gardavan.igp2.adapters.ImageSlider_Adapter;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class Intro extends Master {

    private  int NUM_PAGES;
    private ViewPager viewPager;
    private CircleIndicator indicator;

    String[] titles = new String[8];
    int[] imageIds = new int[]{R.drawable.rahnam1, R.drawable.rahnam2, R.drawable.rahnam3,R.drawable.rahnam4, R.drawable.rahnam5, R.drawable.rahnam6,R.drawable.rahnam7, 6,};
    ImageSlider_Adapter adapter;

    /**
     * Starts at 1. It is overwritten with the zero-based position each time a page is selected.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);

        // G.context is reassigned here and again in onResume, so it holds the application context
        // from whichever of the two ran last.
        G.context = getApplicationContext();
        viewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.context = getApplicationContext();
    }

    public void viewPager() {

        ArrayList<String> head_list = new ArrayList<String>();
        ArrayList<Integer> List_Images = new ArrayList<Integer>();

        titles[0] = getResources().getString(R.string.title1);
        titles[1] = getResources().getString(R.string.title2);
        titles[2] = getResources().getString(R.string.title3);
        titles[3] = getResources().getString(R.string.title4);
        titles[4] = getResources().getString(R.string.title5);
        titles[5] = getResources().getString(R.string.title6);
        titles[6] = getResources().getString(R.string.title7);
        titles[7] = getResources().getString(R.string.title8);

        // titles has eight slots and imageIds eight entries, so the two lists passed to the
        // adapter line up index for index.
        for(int i =0;i<titles.length;i++)
            head_list.add(titles[i]);

        for (int i = 0; i < imageIds.length; i++)
            List_Images.add(imageIds[i]);

        adapter = new ImageSlider_Adapter(Intro.this,this,List_Images,head_list);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        try {
            // NUM_PAGES becomes the title count, 8 here.
            NUM_PAGES=head_list.size();
            // The listener goes through the indicator, which is already bound to the pager. Only
            // onPageSelected does anything: it stores the new position.
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {}

                @Override
                public void onPageSelected(int position) { currentPage = position; }

                @Override
                public void onPageScrollStateChanged(int i) {}
            });
        }
        catch (Exception e){}

    }

}
