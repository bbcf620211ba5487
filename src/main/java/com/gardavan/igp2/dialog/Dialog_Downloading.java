/*
 * Bottom sheet showing the dialog_downloading layout, set once in the constructor; it can only be
 * built from a Package_Activity.
 */
package com.gardavan.igp2.dialog;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;

import com.gardavan.igp2.R;
import com.gardavan.igp2.activities.Package_Activity;

public class Dialog_Downloading extends BottomSheetDialog {


    public Dialog_Downloading(@NonNull Package_Activity context) {
        super(context);
        setContentView(R.layout.dialog_downloading);
    }

}
