/*
 * Listens for connectivity broadcasts and posts a JSON description of a network to the Handler
 * given at construction. A message is posted only when the network named in the broadcast is
 * CONNECTED and has the same type as the system's active network. The JSON holds net_work_type and
 * is_connect, plus strength from NetWorkHelper.getWifiStrength when the type name is WIFI.
 * Disconnects and mismatched types post nothing.
 */
package org.egret.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.egret.utils.NetWorkHelper;
import org.json.JSONObject;

/**
 * 监听网络状态
 */
public class NetWorkReceiver extends BroadcastReceiver {
    private static final String TAG = "NetWork";
    private Handler handler;
    public NetWorkReceiver(Handler handler) {
        this.handler = handler;
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle b = intent.getExtras();
            // The broadcast's networkInfo extra names the network that changed. A missing extra or
            // a null bundle throws here, and the catch below swallows it.
            NetworkInfo info = (NetworkInfo) b.get("networkInfo");
            NetworkInfo.State state = info.getState();

            // 有网络
            NetworkInfo desNetworkInfo = NetWorkHelper.getActiveNetWorkInfo(context);
            // No active network means no message, even for a CONNECTED broadcast.
            if(desNetworkInfo == null){
                return;
            }

            if (state == NetworkInfo.State.CONNECTED) {
                // Matching the types filters out broadcasts for a network that connected but is
                // not the active one.
                if (desNetworkInfo.getType() == info.getType()) {
                    Log.i(TAG, "网络发生变化");
                    JSONObject json = new JSONObject();
                    Log.i(TAG, "名称：" + desNetworkInfo.getTypeName() + " 网络类型：" + desNetworkInfo.getType() + " 连接转态：" + desNetworkInfo.isConnected());
                    json.put("net_work_type", desNetworkInfo.getTypeName());
                    json.put("is_connect", desNetworkInfo.isConnected());
                    if(desNetworkInfo.getTypeName().equals("WIFI")){
                        // For example, an RSSI of -60 dBm gives 40, so the message holds
                        // net_work_type WIFI, is_connect true and strength 40.
                        json.put("strength", NetWorkHelper.getWifiStrength(context));
                    }
                    // The JSONObject travels as msg.obj with what left at 0, so the handler must
                    // read it from obj.
                    Message msg = new Message();
                    msg.obj = json;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
