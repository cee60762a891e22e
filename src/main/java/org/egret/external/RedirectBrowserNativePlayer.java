/*
 * Opens the message object, taken as a URL string, with whatever app handles ACTION_VIEW. Failures
 * such as a null object or no matching activity are only printed, so the game gets no reply.
 */
package org.egret.external;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

/**
 * 用浏览器打开地址
 */
public class RedirectBrowserNativePlayer extends NativePlayer {
    private static final String TAG = "redirectBrowser";

    public RedirectBrowserNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            String url = msg.obj.toString();
            Log.i(TAG, url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
