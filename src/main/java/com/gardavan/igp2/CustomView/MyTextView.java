/*
 * Plain TextView that applies the typeface held in G.typeFace2 from each of its three
 * constructors, so the typeface is set whether the view is built in code or inflated from XML,
 * with or without a style.
 */
package com.gardavan.igp2.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gardavan.igp2.G;

public class MyTextView extends TextView {


    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);

    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public MyTextView(Context context) {
        super(context);
        setType(context);
    }

    private void setType(Context context) {
        this.setTypeface(G.typeFace2);
    }
}
