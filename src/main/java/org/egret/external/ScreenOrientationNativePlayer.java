/*
 * Applies a screen orientation requested as JSON and reports the display size back over the
 * dispatch channel. handleMessage parses msg.obj, calls setRequestedOrientation on the activity,
 * and then sendSafeAreaData reads the current display metrics. It sends them under
 * "screenOrientation" with all four insets fixed at 0. A message with no obj is ignored. Parse
 * errors, such as a missing screen_orientation key, are printed and nothing is sent.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;
import android.util.DisplayMetrics;

import org.json.JSONObject;

/**
 * 切换屏幕方向
 */
public class ScreenOrientationNativePlayer extends NativePlayer {


    public ScreenOrientationNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {

            if (msg.obj == null) {
                return;
            }

            JSONObject obj = new JSONObject(msg.obj.toString());
            // 屏幕方向
            int screenOrientation = obj.getInt("screen_orientation");

            context.setRequestedOrientation(screenOrientation);
            sendSafeAreaData(screenOrientation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 发送可用尺寸
     *
     * @param screenOrientation 屏幕方向
     */
    private void sendSafeAreaData(int screenOrientation) {
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics are read immediately after setRequestedOrientation, so width and height are
        // whatever the display reports at that moment.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //宽度
        int screenWidth = dm.widthPixels;
        //高度
        int screenHeight = dm.heightPixels;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("height", screenHeight);
            jsonObject.put("width", screenWidth);
            jsonObject.put("top", 0);
            jsonObject.put("left", 0);
            jsonObject.put("right", 0);
            jsonObject.put("bottom", 0);
            dispatch.send("screenOrientation", jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
