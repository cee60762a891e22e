/*
 * Replies to JS under "getNetWorkInfo" with the active network's type name and connection state.
 * The Wi-Fi signal strength is added only when the type name is "WIFI".
 */
package org.egret.external;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Message;

import org.egret.utils.NetWorkHelper;
import org.json.JSONObject;

public class GetNetWorkInfoNativePlayer extends NativePlayer {
    private static final String TAG = "getNetWorkInfoNativePlayer";

    public GetNetWorkInfoNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            JSONObject json = new JSONObject();
            NetworkInfo info = NetWorkHelper.getActiveNetWorkInfo(context);
            if(info != null){
                json.put("net_work_type", info.getTypeName());
                json.put("is_connect", info.isConnected());
                if(info.getTypeName().equals("WIFI")){
                    int strength = NetWorkHelper.getWifiStrength(context);
                    json.put("strength", strength);
                }
            }
            // With no active network the reply is an empty object "{}", so missing fields mean
            // there is no active network.
            dispatch.send("getNetWorkInfo", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
