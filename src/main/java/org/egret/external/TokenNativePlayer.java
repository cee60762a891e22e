/*
 * Stores a token string received from the platform in Config when it is non-empty. An empty string
 * leaves the previous token in place, and exceptions, such as from a null msg.obj, are printed.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;

import org.egret.utils.Config;

/**
 * 与服务端通信用的token
 */
public class TokenNativePlayer extends NativePlayer {


    public TokenNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {

            String token = msg.obj.toString();

            if (token != null && !token.isEmpty()) {
                Config.setToken(token);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
