/*
 * RecyclerView adapter for a list of M_Group packages: it inflates a row layout chosen by the
 * caller and shows each item's title, an optional image and a button label. The owner assigns one
 * click listener to the public onClickListener field, and that listener is attached to every row's
 * button. Each button is tagged with its M_Group, so the one listener can tell which package was
 * tapped.
 */
package com.gardavan.igp2.adapters;

import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardavan.igp2.G;
import com.gardavan.igp2.CustomView.MyTextView;
import com.gardavan.igp2.R;
import com.gardavan.igp2.retrofit.model.M_Group;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterListPackage extends RecyclerView.Adapter<AdapterListPackage.ViewHolder> {
    private ArrayList<M_Group> itemList;
    private int listItemLayout;
    /**
     * Must be assigned before rows are bound; rows bound while it is null get no button listener.
     */
    public View.OnClickListener onClickListener;
    Handler handler = new Handler();

    // itemList is the data set (ArrayList) of items
    // listItemLayout is the layout ID to inflate (e.g.: R.layout.list_item)
    public AdapterListPackage(int listItemLayout, ArrayList<M_Group> itemList) {
        this.listItemLayout = listItemLayout;
        this.itemList = itemList;
    }

    // return size of the itemList (0 if null)
    @Override
    public int getItemCount() {
        return (itemList == null) ? 0 : itemList.size();
    }

    public ArrayList<M_Group> getItemList() {
        return itemList;
    }

    public int getselectedposition() {
        return -1;
    }

    // inflate the layout (listItemLayout passed via constructor) and return the holder (ViewHolder)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(listItemLayout, parent, false);
        return new ViewHolder(view);
    }

    // assign the values to the layout views
    @Override
    public void onBindViewHolder(ViewHolder holder, int listPosition) {
        CardView downloadButton = holder.downloadButton;
        ImageView articleImage = holder.articleImage;
        MyTextView faTitle = holder.faTitle;
        MyTextView enTitle = holder.enTitle;
        MyTextView downloadOrStudyText = holder.downloadOrStudyText;


        // isUpdate takes priority over downloaded, so an item with both true shows the update
        // text; the download text shows only when both are false.
        if (itemList.get(listPosition).isUpdate) {
            downloadOrStudyText.setText(R.string.update);
        } else if (itemList.get(listPosition).downloaded) {
            downloadOrStudyText.setText(R.string.study);
        } else {
            downloadOrStudyText.setText(R.string.download);

        }
        // image must be non-null. An empty name hides the image view; any other name is loaded by
        // Picasso from G.PDF_PATH plus the name. Visibility is set in both branches because views
        // are recycled, so a hidden image from one item does not carry over to the next.
        if (!itemList.get(listPosition).image.equals("")) {
            articleImage.setVisibility(View.VISIBLE);
            Picasso.with(G.context).load(G.PDF_PATH+itemList.get(listPosition).image).into(articleImage);
        } else{
            articleImage.setVisibility(View.GONE);

        }
        faTitle.setText(itemList.get(listPosition).title);

        downloadButton.setOnClickListener(onClickListener);
        // The tag carries the bound item, so the shared listener can get the tapped package with
        // getTag.
        downloadButton.setTag(itemList.get(listPosition));
    }


    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView downloadButton;
        ImageView articleImage;
        MyTextView faTitle;
        MyTextView enTitle;
        MyTextView downloadOrStudyText;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            downloadButton = itemView.findViewById(R.id.btn_download_or_study);
            articleImage = itemView.findViewById(R.id.img_article);
            faTitle = itemView.findViewById(R.id.txt_fa);
            enTitle = itemView.findViewById(R.id.txt_en);
            downloadOrStudyText = itemView.findViewById(R.id.txt_download_or_study);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
