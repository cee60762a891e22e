/*
 * Parses an analytics event message. It logs the raw text, reads event_id and converts the params
 * object to a map, using an empty HashMap when JsonHelper.formatMap returns null. Unlike the other
 * players, it does not call super.handleMessage. Any exception, including one from a missing
 * params object, is logged with its message and printed.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.egret.utils.JsonHelper;
import org.json.JSONObject;

/**
 * 友盟分析
 */
public class UMengNativePlayer extends NativePlayer {


    private static final String TAG = "UMengNativePlayer";

    public UMengNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {

        try {

            Log.i(TAG, msg.obj.toString());

            JSONObject object = new JSONObject(msg.obj.toString());

            // 事件ID
            String eventId = JsonHelper.getValueByJson("event_id", object);

            // 参数
            JSONObject paramsData = object.getJSONObject("params");
            Map<String, Object> params = JsonHelper.formatMap(paramsData);
            if (params == null) {
                params = new HashMap<>();
            }

            Log.i(TAG, "事件上报");

        } catch (Exception ex) {
            Log.i(TAG, "错误：" + ex.getMessage());
            ex.printStackTrace();
        }

    }
}
