/*
 * Hosts the Egret runtime view with a loading layer over it, sets up NativeDispatch, and routes
 * native results back to command handlers. onCreate stores the instance in a static field so
 * callbacks from other activities can reach it through getRunning. Gallery and camera results from
 * onActivityResult, and outside callers of deliver, each become a Message sent to the player the
 * factory gives for the command key.
 */
package org.egret.launcher.zzrelease;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.external.NativeDispatch;
import org.egret.external.NativePlayerFactory;
import org.egret.utils.Constants;

/**
 * 启动页：游戏运行时 + loading 层，注册所有原生命令
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    // 正在运行的实例，供微信回调使用
    private static MainActivity running;

    private EgretNativeAndroid nativeAndroid;
    private NativeDispatch dispatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAndroid = new EgretNativeAndroid(this);
        setContentView(nativeAndroid.getRootFrameLayout());
        // loading 层盖在游戏视图上，callNative 时关闭
        getLayoutInflater().inflate(R.layout.activity_main, nativeAndroid.getRootFrameLayout());

        dispatch = new NativeDispatch(this, nativeAndroid);
        dispatch.register();
        // Set after dispatch is built, so a caller that gets this instance from getRunning finds
        // getDispatch already non-null.
        running = this;
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already have replaced running, and this check keeps it from
        // being cleared.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    public static MainActivity getRunning() {
        return running;
    }

    public NativeDispatch getDispatch() {
        return dispatch;
    }

    /*
     * 是否已有全部权限
     */
    public boolean hasPermissions(String[] permissions) {
        // Returns false at the first permission not granted. An empty array counts as fully
        // granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /*
     * 申请权限，并提示原因
     */
    public void requestPermissions(int requestCode, String reason, String[] permissions) {
        Log.i(TAG, reason);
        Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /*
     * 把原生结果（相册、相机、微信回调）交给该命令的处理者
     */
    public void deliver(String key, Object result) {
        Message message = Message.obtain();
        message.obj = result;
        NativePlayerFactory.createNativePlayer(key, this, dispatch).sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers and cameras deliver nothing, so the game receives no reply
        // for them.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.PERMISSION_REQUEST_CODE_PHOTO) {
            deliver(NativePlayerFactory.COMMAND_CHOOSE_PHOTO, data);
        } else if (requestCode == Constants.PERMISSION_REQUEST_CODE_CAMERA) {
            deliver(NativePlayerFactory.COMMAND_TAKE_PHOTO, data);
        }
    }
}
