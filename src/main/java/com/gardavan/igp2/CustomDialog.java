/*
 * Builds and shows a title-less dialog from the customdialog layout, with a message, an optional
 * image loaded through Picasso and up to two buttons. An empty string hides the matching image or
 * button. The positive button opens url through ACTION_VIEW when url is non-empty and otherwise
 * just dismisses. Each call creates a new Dialog tied to the given activity.
 */
package com.gardavan.igp2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.gardavan.igp2.CustomView.MyTextView;
import com.squareup.picasso.Picasso;

public class CustomDialog {

    @SuppressLint("SetJavaScriptEnabled")
    public void dialog_Show(final Activity activity, String msgtxt, String positiveBtn, String negativeBtn, final String url, String dailogImageUrl, boolean isCancleable) {

        final Dialog dialog = new Dialog(activity);
        // requestFeature has to run before setContentView; Android rejects it once content has
        // been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdialog);

        ImageView dialogImage = dialog.findViewById(R.id.img_dialog);

        MyTextView message = dialog.findViewById(R.id.txtmessage);
        MyTextView positivebutton = dialog.findViewById(R.id.positivetext);
        MyTextView negativebutton = dialog.findViewById(R.id.negativetext);

        message.setText(msgtxt);

        // dailogImageUrl, positiveBtn and negativeBtn are compared with equals, so each must be
        // non-null or the call throws before the dialog shows.
        if (dailogImageUrl.equals("")) {
            dialogImage.setVisibility(View.GONE);
        }
        else {
            dialogImage.setVisibility(View.VISIBLE);
            // Picasso takes its context from G.context, which Downloads.onCreate sets, so that
            // assignment must have happened before a dialog with an image appears.
            Picasso.with(G.context.getApplicationContext()).load(dailogImageUrl).into(dialogImage);
        }


        if (positiveBtn.equals("")) {
            positivebutton.setVisibility(View.GONE);
        } else {
            positivebutton.setText(positiveBtn);
        }

        if (negativeBtn.equals("")) {
            negativebutton.setVisibility(View.GONE);
        } else {
            negativebutton.setText(negativeBtn);
        }

        positivebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Opening the url leaves the dialog showing. It closes through the negative button
                // or, when cancelable, the back key.
                if (url != null && !url.equals("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // If no installed app handles the Uri, startActivity throws
                    // ActivityNotFoundException.
                    activity.startActivity(i);
                } else {
                    dialog.dismiss();
                }
            }
        });

        negativebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // With isCancleable false, the back key no longer dismisses the dialog, so a caller that
        // also hides the negative button leaves the dialog with no way to close it by key.
        dialog.setCancelable(isCancleable);
        dialog.show();

    }

}
