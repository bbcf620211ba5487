/*
 * Plays a video from a path or URI string passed in the "path" extra, and playback starts on its
 * own once the source is set.
 */
package com.gardavan.igp2.activities;

import android.net.Uri;
import android.os.Bundle;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.gardavan.igp2.G;
import com.gardavan.igp2.R;

import java.io.IOException;

public class VID  extends Master {

    FullscreenVideoLayout videoLayout;
    String videoPath = "";
    String videoTitle = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vid);
        Bundle extras = getIntent().getExtras();
        // Without extras, videoPath stays empty and an empty Uri is handed to the player.
        if (extras != null) {
            videoPath = extras.getString("path");
        }
        // Runs after setContentView because it looks up the video layout by ID.
        InitializeLayout();
    }

    private void InitializeLayout() {
        videoLayout = findViewById(R.id.videoview);
        videoLayout.setActivity(this);
        videoLayout.setShouldAutoplay(true);
        Uri videoPathUri = Uri.parse(videoPath);
        try {

            // setVideoURI declares IOException; a failure is logged and told.
            videoLayout.setVideoURI(videoPathUri);
        } catch (IOException e) {
            e.printStackTrace();
            G.Toast("خطا در پخش ویدیو");
        }
    }

}
