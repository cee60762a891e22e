/*
 * Takes server settings from JS as a JSON string and stores SERVER_URL and SERVER_PREFIX in the
 * shared Config.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;

import org.egret.utils.Config;
import org.json.JSONObject;

public class ConfigNativePlayer extends NativePlayer {

    public ConfigNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String res = msg.obj.toString();
        try {
            JSONObject json = new JSONObject(res);
            // Both keys are read before either setter runs. If either key is missing, getString
            // throws and Config is left unchanged.
            String url = json.getString("SERVER_URL");
            String prefix = json.getString("SERVER_PREFIX");
            Config.setServerUrl(url);
            Config.setServerUrlSuffix(prefix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
