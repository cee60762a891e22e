/*
 * Plays a video full screen from the url extra, after applying the screen_orientation extra as the
 * requested orientation.
 */
package org.egret.launcher.zzrelease;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

/**
 * 全屏视频播放
 */
public class VideoPlayActivity extends Activity {
    private static final String TAG = "VideoPlayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null for an intent without extras, and then this call throws.
        String url = extras.getString("url");
        setRequestedOrientation(extras.getInt("screen_orientation"));
        setContentView(R.layout.activity_video);

        Log.i(TAG, url);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
