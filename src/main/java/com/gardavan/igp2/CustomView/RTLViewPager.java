/*
 * A ViewPager whose layout direction can be switched at runtime; setRtlOriented flips it between
 * right to left and left to right.
 */
package com.gardavan.igp2.CustomView;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The main screen's ViewPager; RTL oriented, it lays itself out right to left like its tabs. */
public class RTLViewPager extends ViewPager {

    public RTLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRtlOriented(boolean rtlOriented) {
        // ViewCompat applies the direction where the platform supports it; true gives RTL and
        // false gives LTR.
        ViewCompat.setLayoutDirection(this, rtlOriented ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
    }
}
