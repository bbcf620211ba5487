/*
 * Checks under Robolectric that the intro screen, once set up, starts MainActivity, and that
 * MainActivity built from that same intent shows eight tabs, with the last one titled as asserted.
 */
package com.gardavan.igp2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.gardavan.igp2.activities.Intro;
import com.gardavan.igp2.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void introOpensMainActivityWithItsEightTabs() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Robolectric records started activities instead of launching them; if Intro started none,
        // this is null and the next line fails.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(8, tabs.getTabCount());
        assertEquals("جدیدترین مطالب", tabs.getTabAt(7).getText().toString());
    }
}
