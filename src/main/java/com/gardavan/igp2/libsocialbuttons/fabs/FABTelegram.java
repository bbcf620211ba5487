/*
 * A floating action button that fixes its own background tint in the constructor, so any tint set
 * in the layout attributes is overwritten.
 */
package com.gardavan.igp2.libsocialbuttons.fabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/** The Telegram share button: a floating button in Telegram's colour. */
public class FABTelegram extends FloatingActionButton {

    public FABTelegram(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Packed ARGB value; the leading FF makes the tint fully opaque.
        setBackgroundTintList(ColorStateList.valueOf(0xFF0088CC));
    }
}
