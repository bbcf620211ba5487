/*
 * Applies one typeface across the app in two ways. setDefaultFont swaps a static Typeface field by
 * reflection, so views using that default pick up the asset font. overrideFonts walks a view tree
 * and sets G.typeFace on each TextView.
 */
package com.gardavan.igp2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

/** Puts the app's font in place of the system's and on every text view of a tree. */
public class FontsOverride {

    /** Replaces the static Typeface field of that name (DEFAULT, SERIF, ...) with the asset font. */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            // setAccessible lets the private static field be written. Any failure, such as an
            // unknown field name, is printed and leaves the system font in place.
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void overrideFonts(Context context, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses depth first; Button and EditText extend TextView, so they get the font too.
            for (int i = 0; i < group.getChildCount(); i++)
                overrideFonts(context, group.getChildAt(i));
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(G.typeFace);
        }
    }
}
