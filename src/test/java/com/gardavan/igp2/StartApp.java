/*
 * Marks the tutorial steps seen unless told not to, then follows the chain of screens started from
 * Intro until none starts another. It waits for the chosen time and then prints and draws whatever
 * screen is left. Each screen's startActivity moves the loop to the next screen, so the printed
 * and drawn screen is the last one reached.
 */
package com.gardavan.igp2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.gardavan.igp2.activities.Intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the launcher activity against the stub server, follows it to
 * the screen it reaches, prints that screen with its texts and saves target/start.png. It starts
 * as a user who has seen the first-run tutorial; -Dfirst=true starts as a new user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.server();
        // Boolean.getBoolean reads a system property and is false when the property is absent, so
        // a plain run skips the first-run tutorial.
        if (!Boolean.getBoolean("first")) {
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
            // Writes keys step1 to step7 with value 1 and commits them before Intro starts, so
            // Intro already sees them.
            for (int step = 1; step <= 7; step++)
                prefs.putInt("step" + step, 1);
            prefs.commit();
        }
        Activity screen = AppRun.start(Intro.class, null);
        for (Activity next = AppRun.follow(screen); next != null; next = AppRun.follow(screen))
            screen = next;
        // Long.getLong reads the settle system property in milliseconds, and falls back to 4000
        // when it is unset or not a number.
        AppRun.settle(Long.getLong("settle", 4000));
        View root = screen.getWindow().getDecorView().getRootView();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + AppRun.texts(root));
        // The bitmap takes the root view's laid-out size. A screen with zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the FileOutputStream constructor throws.
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
