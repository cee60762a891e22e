/*
 * Starts or stops a shared network monitor when JS asks, and forwards each JSON status it reports
 * to JS under "checkNetWork". The request is a JSON string whose "action" field is "start" or
 * "stop". A null message, a missing action or any other value does nothing.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qiniu.util.StringUtils;

import org.egret.utils.JsonHelper;
import org.egret.utils.NetWorkMonitor;
import org.json.JSONObject;

public class CheckNetWorkNativePlayer extends NativePlayer {
    private static final String TAG = "checkNetWork";

    private static final String START = "start";
    private static final String STOP = "stop";

    public CheckNetWorkNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            if(msg.obj == null){
                return;
            }
            JSONObject json = new JSONObject(msg.obj.toString());
            String action = JsonHelper.getValueByJson("action", json);
            if(StringUtils.isNullOrEmpty(action)){
                return;
            }
            // The no-argument Handler binds to the looper of the thread running this method.
            // Monitor messages posted to it are routed to doJob.
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    doJob(msg);
                }
            };
            if(START.equals(action)){
                NetWorkMonitor.getInstance(context, handler).start();
            }else if(STOP.equals(action)){
                NetWorkMonitor.getInstance(context, handler).stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doJob(Message msg){
        try{
            // Only JSONObject payloads are forwarded, and anything else posted by the monitor is
            // dropped.
            if(msg.obj instanceof JSONObject){
                Log.i(TAG, msg.obj.toString());
                dispatch.send("checkNetWork", (JSONObject) msg.obj);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
