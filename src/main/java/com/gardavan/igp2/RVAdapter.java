/*
 * Binds Items to RecyclerView rows inflated from layoutID. catID chooses between two row modes: 4
 * shows only the title and icon, and any other value also shows price or status text and a
 * five-star rating. The list is held by reference, so its owner changes it and then calls
 * notifyDataSetChanged. ViewHolder looks up the optional views as well; findViewById returns null
 * for any view the layout lacks, which only the catID 4 mode tolerates.
 */
package com.gardavan.igp2;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ViewHolder> {

    /**
     * Must be set to a layout resource before the first row is created, because onCreateViewHolder
     * inflates it.
     */
    public int layoutID = 0;
    /**
     * 4 selects the title-only row mode; the default 0 uses the full mode.
     */
    public int catID = 0;
    private int lastPosition = -1;

    List<Items> items;

    public RVAdapter(List<Items> items) {
        this.items = items;
    }


    private void setAnimation(View viewToAnimate, int position) {}

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.title.setTypeface(G.typeFace);

        // In title-only mode, description, price and stars are never touched, so their views may
        // be null.
        if (catID == 4) {
            holder.title.setText(items.get(position).title);
        } else {
            holder.description.setTypeface(G.typeFace);
            // Price 0 shows a free label. Any other price is formatted through G.farsiNumeric with
            // a currency suffix.
            if (items.get(position).price == 0)
                holder.price.setText("رایگان");
            else
                holder.price.setText(G.farsiNumeric(items.get(position).price + " تومان"));
            holder.price.setTypeface(G.typeFace);

            // Prices 1, 2 and 3 then overwrite that text with status labels, so these values act
            // as download-state codes. For example, price 2 is first formatted as an amount and
            // then replaced by the second status label.
            if (items.get(position).price == 1)
                holder.price.setText("صف دانلود");
            if (items.get(position).price == 2)
                holder.price.setText("در حال دانلود");
            if (items.get(position).price == 3)
                holder.price.setText("دانلود شده");

        }

        if (catID == 4) {
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }else{
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }


        // The icon is loaded in both modes from G.IMG_ICON_PATH.
        G.loadImage(G.IMG_ICON_PATH, items.get(position).image, holder.image, false);

        if (catID != 4) {

            // Star k is lit when rate is at least k. For example, rate 3 lights stars 1–3 and dims
            // 4–5.
            if (items.get(position).rate >= 1) {
                holder.star1.setImageResource(R.drawable.starton);

            } else {
                holder.star1.setImageResource(R.drawable.startoff);
            }

            if (items.get(position).rate >= 2) {
                holder.star2.setImageResource(R.drawable.starton);

            } else {
                holder.star2.setImageResource(R.drawable.startoff);
            }

            if (items.get(position).rate >= 3) {
                holder.star3.setImageResource(R.drawable.starton);

            } else {
                holder.star3.setImageResource(R.drawable.startoff);
            }

            if (items.get(position).rate >= 4) {
                holder.star4.setImageResource(R.drawable.starton);

            } else {
                holder.star4.setImageResource(R.drawable.startoff);
            }

            if (items.get(position).rate >= 5) {
                holder.star5.setImageResource(R.drawable.starton);

            } else {
                holder.star5.setImageResource(R.drawable.startoff);
            }

            // Rate 6 hides all five stars; any other value keeps them visible.
            int stars = items.get(position).rate == 6 ? View.GONE : View.VISIBLE;
            holder.star1.setVisibility(stars);
            holder.star2.setVisibility(stars);
            holder.star3.setVisibility(stars);
            holder.star4.setVisibility(stars);
            holder.star5.setVisibility(stars);
        }

        setAnimation(holder.cardView, position);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutID, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView title;
        TextView description;
        ImageView image;
        TextView price;
        RelativeLayout clickArea;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;

        ViewHolder(View itemView) {

            super(itemView);

            title = itemView.findViewById(R.id.title_cell_details);
            image = itemView.findViewById(R.id.img_cell_details);
            clickArea = itemView.findViewById(R.id.clickbtn);

            // Views that are absent from the inflated layout are left null.
            try {
                description = itemView.findViewById(R.id.txt_cell_desc);
                price = itemView.findViewById(R.id.price);
                star1 = itemView.findViewById(R.id.star1);
                star2 = itemView.findViewById(R.id.star2);
                star3 = itemView.findViewById(R.id.star3);
                star4 = itemView.findViewById(R.id.star4);
                star5 = itemView.findViewById(R.id.star5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
