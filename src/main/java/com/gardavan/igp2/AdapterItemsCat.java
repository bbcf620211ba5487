/*
 * Shows a list of ItemsCats as tappable tiles, drawing the one whose selected flag is 1 with its
 * own background and larger, darker text. A tap clears the earlier selection and marks the tapped
 * item. It then copies the item's id into three static fields of G and schedules a full rebind
 * after 150 ms. Last, it posts one of G's runnables, picked by G.Position. layoutID must be set
 * before the first row is inflated.
 */
package com.gardavan.igp2;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class AdapterItemsCat extends RecyclerView.Adapter<AdapterItemsCat.ViewHolder> {

    List<ItemsCats> items;
    public int layoutID = 0;
    public int catID = 0;
    String text = "";

    /**
     * The Handler is bound to the looper of the thread that builds the adapter, so the delayed
     * refresh and the posted runnables run there after the click returns.
     */
    Handler handler = new Handler();

    public AdapterItemsCat(List<ItemsCats> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private int lastPosition = -1;


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only a value of 1 counts as selected. Both branches set background, size and colour, so
        // a recycled holder never keeps the previous row's look.
        if (items.get(position).selected == 1) {
            holder.backgroundBox.setBackgroundResource(R.drawable.roundedbackgroundx);
            holder.title.setTextSize(12);
            holder.title.setTextColor(Color.parseColor("#111111"));

        } else {
            holder.backgroundBox.setBackgroundResource(R.drawable.roundedbackground);
            holder.title.setTextSize(10);
            holder.title.setTextColor(Color.parseColor("#2a2a2a"));
        }
        holder.title.setText(items.get(position).title);
        holder.title.setTypeface(G.typeFace);
        G.loadImage(G.IMAGE_PATH , items.get(position).image, holder.image, false);

        holder.clickBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If G.recentItem is not a valid index into items, get throws; the exception is
                // printed and the click goes on.
                try {
                    items.get(G.recentItem).selected = 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Item 0 is cleared on every tap as well as the recorded one; if position 0 was
                // tapped, the line after next marks it again.
                items.get(0).selected = 0;
                // The row's bound position is stored so the next tap knows which item to clear.
                G.recentItem = position;
                items.get(position).selected = 1;

                G.id_parent = items.get(position).id;
                G.id_parent_guideonline = items.get(position).id;
                G.id_parent_book = items.get(position).id;

                // Every row is rebound, so both the old and the new selection repaint.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 150);

                // Only G.Position values 0, 2, 3 and 4 post a runnable; any other value, 1
                // included, does nothing more. The runnable is queued with no delay, so it runs
                // ahead of the 150 ms refresh.
                switch (G.Position) {
                    case 0:
                        handler.post(G.freeRunnable);
                        break;
                    case 2:
                        handler.post(G.guideRunnable);
                        break;
                    case 3:
                        handler.post(G.bookRunnable);
                        break;
                    case 4:
                        handler.post(G.videoRunnable);
                        break;
                }

            }
        });

    }

    @Override
    public AdapterItemsCat.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutID, viewGroup, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout clickBox,backgroundBox;
        RoundedImageView image;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain all four ids; a missing one leaves its field null,
            // and onBindViewHolder then fails on it.
            title = itemView.findViewById(R.id.Title);
            image = itemView.findViewById(R.id.Image);
            clickBox = itemView.findViewById(R.id.Gbox);
            backgroundBox = itemView.findViewById(R.id.Gbox2);
        }
    }
}
