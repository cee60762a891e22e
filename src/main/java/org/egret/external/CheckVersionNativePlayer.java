/*
 * Compares a version number sent from JS with the installed app's version code. It answers under
 * "checkVersion" with a JSON object whose "download_url" is filled when a download is needed and
 * empty when it is not.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import org.egret.utils.APKVersionCodeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionNativePlayer extends NativePlayer {

    public CheckVersionNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // msg.obj is the string from JS, and an empty string falls back to version 1. A null
            // obj or a non-numeric string throws here, the catch swallows it, and JS gets no
            // reply.
            String ver = msg.obj.toString();
            int version = 1;
            if(ver != null && !ver.isEmpty()){
                version = Integer.parseInt(ver);
            }
            checkVersion(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 版本检测
     */
    private void checkVersion(int version){
        try{
            String name = APKVersionCodeUtils.getVersionName(context);
            int code = APKVersionCodeUtils.getVersionCode(context);
            JSONObject json = new JSONObject();
            // Only a strictly greater requested version triggers a download. For example, "5"
            // against an installed code of 4 fills the URL, while "4" or "3" sends an empty one.
            if (version > code) {
                //当版本发生变化需要下载
                json.put("download_url", "http://www.baidu.com");
                Log.d("download_url", "http://www.baidu.com");
            } else {
                //当版本一致，不需要下载
                json.put("download_url", "");
            }
            dispatch.send("checkVersion", json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //获取本地的版本号及版本名称
    private JSONObject getVersionInfo() {
        // Returns version_code and version_name as JSON, and as a side effect also sends JS a
        // "checkVersion" reply with an empty download_url, the same as the no-download answer.
        String versionName = APKVersionCodeUtils.getVersionName(context);
        int versionCode = APKVersionCodeUtils.getVersionCode(context);
        Log.d("版本号：", versionName);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version_code", versionCode);
            jsonObject.put("version_name", versionName);
            JSONObject state = new JSONObject();
            state.put("download_url","");
            dispatch.send("checkVersion", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }}
