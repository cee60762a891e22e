/*
 * On any message from JS, closes the activity and then ends the whole process. The message content
 * is ignored.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;

public class ExitNativePlayer extends NativePlayer {

    public ExitNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        context.finish();
        System.exit(0);
    }
}
