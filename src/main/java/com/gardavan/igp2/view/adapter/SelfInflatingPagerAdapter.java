/*
 * Turns each pager page into a view inflated from a layout the subclass picks per position, and
 * uses that same view as the page's key object. instantiateItem gets an inflater once, inflates
 * getlayoutid(position), adds the view to the container and then calls binview so a subclass can
 * fill it. destroyItem removes that view again, and isViewFromObject matches pages by identity.
 */
package com.gardavan.igp2.view.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An abstract implementation of {@link PagerAdapter} that creates itself
 * from a layout, and uses the view as its own object.
 */
public abstract class SelfInflatingPagerAdapter extends PagerAdapter {
    /**
     * Taken from the first container's context and reused for every later page.
     */
    private LayoutInflater layoutInflater;

    public SelfInflatingPagerAdapter() {
        // Do nothing

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Return true if the view that we inflated previously is the same as the
        // one that has been passed
        return view == object;

    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (layoutInflater==null) {

            // Lazily get the inflater
            layoutInflater = LayoutInflater.from(container.getContext());

        }

        // Inflate the view into the view container
        View view = layoutInflater.inflate(getlayoutid(position), container, false);
        // The view is inflated with attachToRoot false, so it must be added here by hand;
        // destroyItem depends on it being a direct child of the container.
        container.addView(view);
        binview (view,position);
        // Return the view as our object
        return view;
    }
    public abstract int getlayoutid(int position);

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);

    }
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);

    }

    /**
     * Runs after the view is already attached, once per instantiation; the default does nothing.
     */
    public void binview(View v, int position){
        //to do by childs
    }
}
