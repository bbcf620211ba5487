/*
 * Binds a list of Cell_RV_Details rows into RecyclerView cards that show a title, date,
 * description, category, image, a downloaded tick and a free badge, and sends taps on those cards
 * to other screens. onCreateViewHolder inflates each card and keeps the parent's Context in a
 * field, which both click listeners later use to start activities. onBindViewHolder fills a card
 * and asks the shared G.myDB DownloadManager table whether to show the tick. It then wires two
 * clicks: the read-more area opens RelatedActivity, and the card body either sends the user to
 * LoginActivity or fires a background view-count POST through getViews and opens ReadmoreActivityx
 * with a Bundle describing the item.
 */
package com.gardavan.igp2.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavan.igp2.G;
import com.gardavan.igp2.R;
import com.gardavan.igp2.activities.LoginActivity;
import com.gardavan.igp2.activities.ReadmoreActivityx;
import com.gardavan.igp2.activities.RelatedActivity;
import com.gardavan.igp2.helper.Cell_RV_Details;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RVAdapter_details extends RecyclerView.Adapter<RVAdapter_details.ViewHolder> {

    /**
     * The backing rows are held by reference, not copied. Tab_Application appends to this same
     * list and then notifies the adapter, so getItemCount and every bind read the list as it
     * stands at that moment.
     */
    List<Cell_RV_Details> cells;
    /**
     * The value 2 hides the category label in onBindViewHolder; no other value changes the label's
     * visibility here.
     */
    public int listType = 0;
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first view holder
     * exists. Both click listeners use it to start activities.
     */
    Context context;
    /**
     * Reused on every bind for the download lookup, and closed as soon as its row count has been
     * read.
     */
    Cursor cursor;

    public RVAdapter_details(List<Cell_RV_Details> cells) {
        this.cells = cells;
    }

    /**
     * Looks up every card view once from cell_rv_details_category, so each bind only sets text,
     * images and visibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title;
        public TextView txt_date;
        public TextView txt_desc;
        public TextView txt_cat;
        public ImageView mImageView;
        public ImageView imgFree;
        public ImageView image_tick;
        public RelativeLayout clickbtn;
        public LinearLayout readmorebtn;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.title_cell_details);
            txt_desc = itemView.findViewById(R.id.txt_cell_desc);
            mImageView = itemView.findViewById(R.id.img_cell_details);
            imgFree = itemView.findViewById(R.id.imgFree);
            txt_date = itemView.findViewById(R.id.txt_date_cell_details);
            txt_cat = itemView.findViewById(R.id.txt_cat_cell);
            clickbtn = itemView.findViewById(R.id.clickbtn);
            image_tick = itemView.findViewById(R.id.img_tick);
            readmorebtn = itemView.findViewById(R.id.readmorebtn);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. viewType is
        // ignored, so every row uses the same layout.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_rv_details_category, parent, false);
        context = parent.getContext();
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Both listeners set here capture position and look the row up again in cells when tapped, not
     * when bound.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // "48!1" stands for an apostrophe in the received text
        holder.txt_title.setText(cells.get(position).getTitle().replaceAll("48!1", "'"));
        holder.txt_date.setText(cells.get(position).getDate());
        holder.txt_desc.setText(cells.get(position).getDesc().replaceAll("48!1", "'"));
        holder.txt_cat.setText(cells.get(position).getCat());
        holder.readmorebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent nextActivityIntent = new Intent(context, RelatedActivity.class);
                // The row id is stored as a String and parsed here, so "12" becomes 12. An id that
                // is not a decimal integer throws NumberFormatException on tap.
                nextActivityIntent.putExtra("ID", Integer.parseInt(cells.get(position).getId()));
                nextActivityIntent.putExtra("Type", cells.get(position).getType());
                context.startActivity(nextActivityIntent);
            }
        });
        G.loadImage(G.IMAGE_PATH, cells.get(position).getImage(), holder.mImageView, false);

        final String file_name = cells.get(position).getFile_name();

        // The tick shows when DownloadManager holds a row with status '2' for this file name. Only
        // the count matters, so LIMIT 1 stops at the first match. String.valueOf turns a null file
        // name into the text "null" rather than passing null as the bind argument.
        cursor = G.myDB.rawQuery("SELECT `id` FROM `DownloadManager` WHERE `status`='2' AND `file`=? ORDER BY `id` ASC LIMIT 1", new String[]{String.valueOf(file_name)});
        if (cursor.getCount() > 0) {
            holder.image_tick.setVisibility(View.VISIBLE);
        } else {
            holder.image_tick.setVisibility(View.GONE);
        }
        cursor.close();

        if (listType == 2) {
            holder.txt_cat.setVisibility(View.GONE);
        }

        // The free badge is hidden when the price type is "0"; otherwise it shows only when the
        // row is not study-offline. For example, price "1" with offline "0" shows it, and price
        // "1" with offline "1" hides it. A null field throws inside the try, which leaves the
        // badge as the recycled view last had it.
        try {
            if (cells.get(position).getPrice_type().equals("0")) {
                holder.imgFree.setVisibility(View.GONE);
            } else if (cells.get(position).getIsStudyOffline().equals("0")) {
                holder.imgFree.setVisibility(View.VISIBLE);
            } else {
                holder.imgFree.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Study-offline rows ("1") require a login before anything else, while other rows require
        // one only when the price type is "0". Every path that goes on calls getViews and builds
        // the same ReadmoreActivityx bundle, and the "priceType" key is added only for price type
        // "0".
        holder.clickbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextActivityIntent = null;
                Bundle packageBundle;

                // Example: offline "0" with price "2" reaches the last else, skips the login check
                // and opens ReadmoreActivityx without a priceType key.
                if (cells.get(position).getIsStudyOffline().equals("1")) {

                    // Returns before any bundle is built, so a logged-out tap never reports a
                    // view.
                    if (!checkIslogin()) {
                        nextActivityIntent = new Intent(context, LoginActivity.class);
                        context.startActivity(nextActivityIntent);

                        return;
                    }
                    if (cells.get(position).getPrice_type().equals("0")) {
                        if (!checkIslogin()) {
                            nextActivityIntent = new Intent(context, LoginActivity.class);
                            context.startActivity(nextActivityIntent);
                            return;
                        }
                        // getViews only starts a thread, so ReadmoreActivityx opens without
                        // waiting for the count request to finish.
                        getViews(Integer.parseInt(cells.get(position).getId()));
                        nextActivityIntent = new Intent(context, ReadmoreActivityx.class);
                        packageBundle = new Bundle();
                        packageBundle.putString("ID", cells.get(position).getId());
                        packageBundle.putInt("keyFile", 1);
                        packageBundle.putString("title", cells.get(position).getTitle());
                        packageBundle.putString("image", cells.get(position).getImage());
                        packageBundle.putString("url", cells.get(position).getUrl());
                        packageBundle.putString("fileName", cells.get(position).getFile_name());
                        packageBundle.putString("cat", cells.get(position).getCat());
                        packageBundle.putString("priceType", cells.get(position).getPrice_type());

                    } else {
                        getViews(Integer.parseInt(cells.get(position).getId()));
                        nextActivityIntent = new Intent(context, ReadmoreActivityx.class);
                        packageBundle = new Bundle();
                        packageBundle.putString("ID", cells.get(position).getId());
                        packageBundle.putInt("keyFile", 1);
                        packageBundle.putString("title", cells.get(position).getTitle());
                        packageBundle.putString("image", cells.get(position).getImage());
                        packageBundle.putString("url", cells.get(position).getUrl());
                        packageBundle.putString("fileName", cells.get(position).getFile_name());
                        packageBundle.putString("cat", cells.get(position).getCat());
                    }
                } else {
                    if (cells.get(position).getPrice_type().equals("0")) {
                        if (!checkIslogin()) {
                            nextActivityIntent = new Intent(context, LoginActivity.class);
                            context.startActivity(nextActivityIntent);
                            return;
                        }
                        getViews(Integer.parseInt(cells.get(position).getId()));
                        nextActivityIntent = new Intent(context, ReadmoreActivityx.class);
                        packageBundle = new Bundle();
                        packageBundle.putString("ID", cells.get(position).getId());
                        packageBundle.putInt("keyFile", 1);
                        packageBundle.putString("title", cells.get(position).getTitle());
                        packageBundle.putString("image", cells.get(position).getImage());
                        packageBundle.putString("url", cells.get(position).getUrl());
                        packageBundle.putString("fileName", cells.get(position).getFile_name());
                        packageBundle.putString("cat", cells.get(position).getCat());
                        packageBundle.putString("priceType", cells.get(position).getPrice_type());

                    } else {
                        getViews(Integer.parseInt(cells.get(position).getId()));
                        nextActivityIntent = new Intent(context, ReadmoreActivityx.class);
                        packageBundle = new Bundle();
                        packageBundle.putString("ID", cells.get(position).getId());
                        packageBundle.putInt("keyFile", 1);
                        packageBundle.putString("title", cells.get(position).getTitle());
                        packageBundle.putString("image", cells.get(position).getImage());
                        packageBundle.putString("url", cells.get(position).getUrl());
                        packageBundle.putString("fileName", cells.get(position).getFile_name());
                        packageBundle.putString("cat", cells.get(position).getCat());
                    }
                }

                // These fields are common to every path. packageBundle is assigned in each branch
                // above, which is what lets these lines use it after the if/else.
                packageBundle.putString("date", cells.get(position).getDate());
                packageBundle.putString("typeFile", cells.get(position).getType());
                packageBundle.putString("desc", cells.get(position).getDesc());
                packageBundle.putString("sizePDF", cells.get(position).getSize());
                packageBundle.putString("packageName", cells.get(position).getPachageName());
                // The adapter position is sent along with the item fields.
                packageBundle.putInt("position", position);

                nextActivityIntent.putExtra("Bundle", packageBundle);
                // NEW_TASK lets startActivity work even when context is not an Activity, which
                // Android otherwise rejects. The login and read-more starts above set no flag.
                nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(nextActivityIntent);
            }


        });
    }

    /**
     * Reads the "login" flag from the shared settings; a missing key counts as logged out.
     */
    private boolean checkIslogin() {
        if (G.preferencesSetting.getBoolean("login", false)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list at call time, so rows the fragment appends appear once it
        // notifies the adapter.
        return cells.size();
    }

    /**
     * Reports a view of item id by POSTing the id, the device id and an MD5 code to getViews.php
     * on a new thread, which keeps the network call off the caller's thread. The Handler is bound
     * to the calling thread, so the posted reply callback runs there. Every failure is only
     * printed, so a report that did not go through stays silent to the user.
     */
    private void getViews(final int id) {
        final Handler mHandler = new Handler();
        Runnable sendView = new Runnable() {
            @Override
            public void run() {
                try {
                    final String result;
                    HttpClient Client = new DefaultHttpClient();
                    String URL = G.SERVER + "getViews.php";
                    HttpPost httppost = new HttpPost(URL);
                    try {
                        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
                        params.add(new BasicNameValuePair("id", id + ""));
                        params.add(new BasicNameValuePair("device", G.android_id));
                        // The code is the MD5 of the id, then the device id, then a fixed suffix,
                        // joined in that order, so it differs for each item and device.
                        params.add(new BasicNameValuePair("code", G.md5(id + G.android_id + "VIEWS_SECRET_PLACEHOLDER")));
                        // Sends the three fields form-encoded as UTF-8 in the POST body.
                        httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                        HttpResponse httpResponse = Client.execute(httppost);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        result = EntityUtils.toString(httpEntity);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result.contains("Yes")) {
                                } else {
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread viewThread = new Thread(sendView);
        viewThread.start();
    }

}
