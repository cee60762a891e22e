/*
 * Base of every command handler. The launcher calls callback with the string from JS, which is
 * wrapped in a Message and posted to this Handler. Subclasses then process it in handleMessage on
 * the handler's looper thread instead of the caller's thread.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.egret.runtime.launcherInterface.INativePlayer;

public class NativePlayer extends Handler implements INativePlayer.INativeInterface {
    private static final String TAG = "nativePlayer";
    //主线程上下文
    public Activity context;
    //调度者
    public NativeDispatch dispatch;

    public NativePlayer(Activity context, NativeDispatch dispatch) {
        // The no-argument Handler constructor binds to the looper of the thread that builds the
        // player, and that thread must have one.
        super();
        this.context = context;
        this.dispatch = dispatch;
    }

    @Override
    public void callback(String key) {
        Log.i(TAG, "===================" + " 接受者：" + this.getClass().getName() + "  消息：" + key + "=================");
        Message message = new Message();
        // obj carries the raw JS string, and each subclass parses it in its own way.
        message.obj = key;
        sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
