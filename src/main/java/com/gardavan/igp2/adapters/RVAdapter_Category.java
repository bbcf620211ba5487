/*
 * Binds a list of Cell_RV_tab1 entries to cell_rv_tab1 rows and shows only each entry's name; it
 * keeps the list the caller passes in.
 */
package com.gardavan.igp2.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavan.igp2.R;
import com.gardavan.igp2.helper.Cell_RV_tab1;

import java.util.List;

public class RVAdapter_Category extends RecyclerView.Adapter<RVAdapter_Category.ViewHolder> {

    /**
     * SubCategoryActivity passes the same list its click handler indexes, so row positions equal
     * list indices.
     */
    List<Cell_RV_tab1> items;

    public RVAdapter_Category(List<Cell_RV_tab1> items){
        this.items = items;
    }

    @Override
    public RVAdapter_Category.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_rv_tab1, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RVAdapter_Category.ViewHolder viewHolder, int i) {
        viewHolder.txt_name.setText(items.get(i).getName());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView txt_name;
        public ImageView mImageView;

        public ViewHolder(View view) {
            super(view);

            txt_name = view.findViewById(R.id.txt_title_category);
            mImageView = view.findViewById(R.id.img_image_category);
        }
    }

    @Override
    public int getItemCount() {
        // items must be non-null; there is no empty fallback.
        return items.size();
    }


}
