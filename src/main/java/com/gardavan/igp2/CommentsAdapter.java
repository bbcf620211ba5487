/*
 * Binds Items2 entries to rows showing a name, a comment and a five-star rating, in the font from
 * G.typeFace. Each star is lit when the rating reaches its rank and greyed otherwise. The class
 * has no constructor, so the caller assigns items and layoutID directly before the RecyclerView
 * first asks for rows.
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

/**
 * getItemCount reads items.size(), so items must be assigned before the adapter is attached to a
 * RecyclerView.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    List<Items2> items;
    public int layoutID;
    public int catID;

    @Override
    public int getItemCount() {
        return items.size();
    }

    private int lastPosition;


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.name.setText(items.get(position).name);
        holder.name.setTypeface(G.typeFace);
        holder.comment.setText(items.get(position).comment);
        holder.comment.setTypeface(G.typeFace);

        // The comparisons are inclusive and run one per star. A rating of 3 lights stars 1 to 3
        // and greys 4 and 5. A rating of 0 or less lights none, and 5 or more lights all. Every
        // star is set on each bind so recycled rows never show stale stars.
        if (items.get(position).rating >= 1) {
            holder.star1.setImageResource(R.drawable.starton);
        } else {
            holder.star1.setImageResource(R.drawable.startoff);
        }
        if (items.get(position).rating >= 2) {
            holder.star2.setImageResource(R.drawable.starton);
        } else {
            holder.star2.setImageResource(R.drawable.startoff);
        }
        if (items.get(position).rating >= 3) {
            holder.star3.setImageResource(R.drawable.starton);
        } else {
            holder.star3.setImageResource(R.drawable.startoff);
        }
        if (items.get(position).rating >= 4) {
            holder.star4.setImageResource(R.drawable.starton);
        } else {
            holder.star4.setImageResource(R.drawable.startoff);
        }
        if (items.get(position).rating >= 5) {
            holder.star5.setImageResource(R.drawable.starton);
        } else {
            holder.star5.setImageResource(R.drawable.startoff);
        }



        setAnimation(holder.card, position);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // layoutID is inflated as is; its layout has to supply the name, cmm, clickbtn and star1
        // to star5 ids the holder looks up.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutID, viewGroup, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout clickButton;
        TextView name,comment;
        CardView card;
        ImageView star1,star2,star3,star4,star5;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            comment = itemView.findViewById(R.id.cmm);
            clickButton = itemView.findViewById(R.id.clickbtn);

            try {
                // If the layout lacks a star id, findViewById leaves that field null, and setting
                // its image during binding then fails.
                star1 = itemView.findViewById(R.id.star1);
                star2 = itemView.findViewById(R.id.star2);
                star3 = itemView.findViewById(R.id.star3);
                star4 = itemView.findViewById(R.id.star4);
                star5 = itemView.findViewById(R.id.star5);
            } catch(Exception ex) {
                ex.printStackTrace();
            }


        }

    }

    private void setAnimation(View target, int position) {
    }

}
