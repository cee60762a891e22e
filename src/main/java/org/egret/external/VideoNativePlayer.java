/*
 * Starts VideoPlayActivity to play a video described by a JSON message. handleMessage reads url,
 * name and screen_orientation, with 0 passed to getIntByJson as the fallback orientation. url and
 * orientation go to the activity in a Bundle. An empty or missing url returns without starting
 * anything or replying, and parse errors are only printed.
 */
package org.egret.external;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import org.egret.launcher.zzrelease.VideoPlayActivity;
import org.egret.utils.JsonHelper;
import org.json.JSONObject;

/**
 * 视频播放
 */
public class VideoNativePlayer extends NativePlayer {


    public static final String TAG = "VideoNativePlayer";

    public VideoNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {

            JSONObject config = new JSONObject(msg.obj.toString());

            // 视频地址
            String url = JsonHelper.getValueByJson("url", config);
            // 视频名字
            String name = JsonHelper.getValueByJson("name", config);
            // 屏幕方向
            int screenOrientation = JsonHelper.getIntByJson("screen_orientation", config, 0);

            if (url == null || url.length() == 0) {
                return;
            }

            Log.i(TAG, "====================播放视频====================");
            Log.i(TAG, url);

            Intent intent = new Intent(context, VideoPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putInt("screen_orientation", screenOrientation);
            intent.putExtras(bundle);
            // The activity is launched with startActivity rather than startActivityForResult, so
            // no result comes back through this player.
            context.startActivity(intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
