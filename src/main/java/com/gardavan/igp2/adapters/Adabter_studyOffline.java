/*
 * RecyclerView adapter for a list of Book records: each row shows a title, date, category and
 * image, and has three tap targets. Tapping the row or its description opens ActivityPDF2 with the
 * book's file name and ID. The read-more area opens ReadmoreActivityx with the book's fields
 * packed in a "Bundle" extra. Each launch then applies a slide transition chosen from the screen
 * rotation, using the Context captured when view holders are created.
 */
package com.gardavan.igp2.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavan.igp2.G;
import com.gardavan.igp2.R;
import com.gardavan.igp2.activities.ActivityPDF2;
import com.gardavan.igp2.activities.ReadmoreActivityx;
import com.gardavan.igp2.helper.Book;

import java.util.List;

public class Adabter_studyOffline extends RecyclerView.Adapter<Adabter_studyOffline.ViewHolder> {

    List<Book> books;
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first holder exists;
     * anim casts it to Activity, which fails if the RecyclerView was inflated with a non-Activity
     * context.
     */
    Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView txt_title, txt_date, txt_cat,txt_cell_desc, txt_file_name;
        public ImageView mImageView;
        public LinearLayout linearLayout_cell;
        public LinearLayout linear_detalis_read_more;

        public ViewHolder(View view) {
            super(view);

            linear_detalis_read_more = view.findViewById(R.id.linear_detalis_read_more);
            txt_title = view.findViewById(R.id.title_cell_details);
            txt_cell_desc = view.findViewById(R.id.txt_cell_desc);
            txt_cat = view.findViewById(R.id.txt_cat_cell);
            mImageView = view.findViewById(R.id.img_cell_details);
            txt_date = view.findViewById(R.id.txt_date_cell_details);
            linearLayout_cell = view.findViewById(R.id.cell_rv_LinearLayout_details_category);
        }
    }


    public Adabter_studyOffline(List<Book> books){
        this.books = books;
    }

    @Override
    public Adabter_studyOffline.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_rv_details_category, viewGroup, false);
        context = viewGroup.getContext();
        Adabter_studyOffline.ViewHolder viewHolder = new Adabter_studyOffline.ViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final Adabter_studyOffline.ViewHolder viewHolder, final int i) {


        viewHolder.txt_title.setText(books.get(i).getTitle());
        viewHolder.txt_date.setText(books.get(i).getDate());

        viewHolder.txt_cat.setText(books.get(i).getCategory());

        G.loadImage(G.IMAGE_PATH, books.get(i).getImage(), viewHolder.mImageView,true);

        viewHolder.linearLayout_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPDF_Activity(i);
            }
        });

        viewHolder.txt_cell_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPDF_Activity(i);
            }
        });

        viewHolder.linear_detalis_read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReadmoreActivityx.class);

                Bundle bundle = new Bundle();
                bundle.putString("ID", books.get(i).getId());
                bundle.putString("title", books.get(i).getTitle());
                bundle.putString("image", books.get(i).getImage());
                bundle.putString("pdfName", books.get(i).getPDF_Name());
                bundle.putString("cat", books.get(i).getCategory());
                bundle.putString("date", books.get(i).getDate());
                bundle.putString("pageCount", books.get(i).getCount_page());
                // The book's position in this adapter's list, sent along with its fields.
                bundle.putInt("KEY_DETAILS", i);

                intent.putExtra("Bundle", bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                anim((Activity) context);

            }
        });

    }

    /**
     * Shared by the row tap and the description tap; its extras are the top-level keys "pdfname"
     * and "id", while the read-more launch nests its values in a Bundle.
     */
    private void goToPDF_Activity(int i) {
        Intent in = new Intent(context, ActivityPDF2.class);
        in.putExtra("pdfname", books.get(i).getFile_name());
        in.putExtra("id", books.get(i).getId());
        context.startActivity(in);
        anim((Activity) context);
    }


    @Override
    public int getItemCount() {
        // books must be non-null; there is no empty fallback.
        return books.size();
    }


    /**
     * Sets the transition for the activity just started, so it must run right after startActivity:
     * rotations 0 and 180 use the slide-left pair, and rotations 90 and 270 use the slide-up and
     * slide-down pair.
     */
    private void anim(Activity act) {
        act.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        Display display = ((WindowManager)act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180)
            act.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        else if (display.getRotation() == Surface.ROTATION_90 ||display.getRotation() == Surface.ROTATION_270) {
            act.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
    }



}
