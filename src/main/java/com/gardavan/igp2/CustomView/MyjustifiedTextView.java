/*
 * Subclass of the library's JustifiedTextView that keeps all three of its constructors unchanged.
 * It only wraps drawing, so any Throwable from the parent's onDraw, Errors included, is swallowed
 * and this view just draws nothing more for that frame.
 */
package com.gardavan.igp2.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.codesgood.views.JustifiedTextView;

public class MyjustifiedTextView extends JustifiedTextView {
    public MyjustifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyjustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyjustifiedTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Catching Throwable rather than Exception also stops an Error raised during layout of the
        // justified text from ending the app.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            // errors while drawing are ignored
        }
    }
}
