/*
 * A floating action button that fixes its own background tint in the constructor, so any tint set
 * in the layout attributes is overwritten.
 */
package com.gardavan.igp2.libsocialbuttons.fabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/** The Linkedin share button: a floating button in Linkedin's colour. */
public class FABLinkedin extends FloatingActionButton {

    public FABLinkedin(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Packed ARGB value; the leading FF makes the tint fully opaque.
        setBackgroundTintList(ColorStateList.valueOf(0xFF0077B5));
    }
}
