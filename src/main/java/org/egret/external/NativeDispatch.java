/*
 * Connects JS and native code through the EgretNativeAndroid launcher. register installs one
 * handler for each command name in NativePlayerFactory.COMMAND_LIST. The send overloads call back
 * into JS with a string, a JSON object or array, or a {success, code, message} object. Each
 * handler keeps this dispatcher so it can reply under a key of its choice.
 */
package org.egret.external;

import android.app.Activity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONObject;

public class NativeDispatch {
    private Activity context;
    private EgretNativeAndroid launcher;

    public NativeDispatch(Activity context, EgretNativeAndroid launcher) {
        this.context = context;
        this.launcher = launcher;
    }

    /*
     * 注册接收者
     */
    public void register() {
        // Only names in COMMAND_LIST get handlers here, and any other name needs a direct receive
        // call.
        for (int i = 0; i < NativePlayerFactory.COMMAND_LIST.length; i++) {
            String name = NativePlayerFactory.COMMAND_LIST[i];
            receive(name);
        }
    }

    /*
     * 接收消息
     */
    public void receive(String key) {
        // Each key gets a new handler instance. A key unknown to the factory gets a plain
        // NativePlayer, which ignores its messages.
        INativePlayer.INativeInterface nativeInterface = NativePlayerFactory.createNativePlayer(key, context, this);
        launcher.setExternalInterface(key, nativeInterface);
    }

    /*
     * 向js发送无参数的数据
     */
    public void send(String key) {
        // A call with no payload still passes an empty string to JS.
        launcher.callExternalInterface(key, "");
    }

    /*
     * 向js发送String
     */
    public void send(String key, String content) {
        launcher.callExternalInterface(key, content);
    }

    /*
     * 向js发送json数据
     */
    public void send(String key, JSONObject content) {
        launcher.callExternalInterface(key, content.toString());
    }

    /*
     * 向js发送json数组
     */
    public void send(String key, JSONArray content) {
        launcher.callExternalInterface(key, content.toString());
    }

    /*
     * 向js发送带状态码的消息
     */
    public void send(String key, boolean success, int code, String msg) {
        try {
            // org.json drops a key whose value is null, so a null msg, such as an exception
            // without a message, gives an object with no "message" field. JSON errors are only
            // printed, and nothing reaches JS.
            JSONObject json = new JSONObject();
            json.put("success", success);
            json.put("code", code);
            json.put("message", msg);
            launcher.callExternalInterface(key, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 向js发送一个错误码
     */
    public void sendError(String key, int code, String msg) {
        send(key, false, code, msg);
    }

    public EgretNativeAndroid getLauncher() {
        return launcher;
    }
}
