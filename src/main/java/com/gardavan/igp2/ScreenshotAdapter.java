/*
 * Supplies ViewPager pages, one per entry of imageUrls, each inflated from viewpager_item with its
 * image loaded from G.IMG_SC_PATH. instantiateItem adds the page to the container and returns the
 * view itself as the page key. isViewFromObject compares that key by identity, and destroyItem
 * removes it.
 */
package com.gardavan.igp2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ScreenshotAdapter extends PagerAdapter {

    Context context;
    String[] imageUrls;
    LayoutInflater inflater;


    public ScreenshotAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root of viewpager_item to be a RelativeLayout.
        container.removeView((RelativeLayout) object);

    }

    @Override
    public int getCount() {
        return this.imageUrls.length;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.viewpager_item,
                container, false);

        ImageView imgView = viewLayout.findViewById(R.id.img_cell_details);
        G.loadImage(G.IMG_SC_PATH,imageUrls[position],imgView,false);

        // The page must be added to the container here; ViewPager only registers the returned key.
        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
