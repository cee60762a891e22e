/*
 * On a call from JS, hides the native loading layout and keeps the screen on. It then sends JS the
 * app's version name and code plus a fixed "android_version" of "V2" under "versionInfo".
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.egret.launcher.zzrelease.R;
import org.egret.utils.APKVersionCodeUtils;
import org.json.JSONObject;

public class LoadingNativePlayer extends NativePlayer {
    private static final String TAG = "loading";

    public LoadingNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try{
            Log.i(TAG,  "====================关闭loading====================");
            if(context != null) {
                // If the loading layout is not in the current content view, findViewById returns
                // null and the NullPointerException is caught. In that case the screen flag is not
                // set and the version info is not sent.
                RelativeLayout layout = context.findViewById(R.id.loadingLayout);
                layout.setVisibility(View.GONE);
                //屏幕常亮
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Version info is sent only after the loading view has been hidden.
                sendApkVersion();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
     * 传递apk版本
     */
    private void sendApkVersion(){
        try{
            String name = APKVersionCodeUtils.getVersionName(context);
            int code = APKVersionCodeUtils.getVersionCode(context);
            JSONObject json = new JSONObject();
            json.put("version_name", name);
            json.put("version_code", code);
            json.put("android_version","V2");
            dispatch.send("versionInfo", json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
