/*
 * Takes a photo with the device camera and returns it to the platform as a PNG data URI. One
 * handler serves two phases. A message without an Intent triggers handler, which checks for a
 * camera, then either requests storage permission or launches the capture activity. A message
 * whose obj is the result Intent goes to callback, which resizes the returned Bitmap,
 * base64-encodes it and sends it under "takePhoto". The permission request and the capture
 * activity both use Constants.PERMISSION_REQUEST_CODE_CAMERA.
 */
package org.egret.external;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.egret.utils.Constants;
import org.egret.utils.Defined;
import org.egret.utils.ImageHelper;

/**
 * 拍照
 */
public class TakePhotoNativePlayer extends NativePlayer {


    private static final String TAG = "takePhotoNativePlayer";

    public TakePhotoNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {

            // The capture result arrives as an Intent in msg.obj; anything else, including a null
            // obj, starts a new capture.
            if (msg.obj instanceof Intent) {
                Intent intent = (Intent) msg.obj;

                this.callback(intent);
            } else {
                this.handler();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 拍照回调
     */
    private void callback(Intent intent) {
        try {

            // If the Intent has no extras, getExtras() returns null and the lookup throws into the
            // catch, so nothing is sent to the platform.
            Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
            bitmap = ImageHelper.ResizeBitmap(bitmap, 250);
            // 压缩成base64 发给平台
            String photo = ImageHelper.formatBase64(bitmap);

            Log.i("main", "data:image/png;base64," + photo);

            dispatch.send("takePhoto", "data:image/png;base64," + photo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 检查相机和权限，然后打开相机
     */
    private void handler() {


        PackageManager pm = context.getPackageManager();
        // 是否支持相机
        boolean flag = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

        if (!flag) {
            // Without any camera, the platform gets a failure with CODE_ERR_NOT_SUPPORT_TAKE_PHOTO
            // and no capture is attempted.
            dispatch.send("takePhoto", false, Defined.CODE_ERR_NOT_SUPPORT_TAKE_PHOTO.code,
                    Defined.CODE_ERR_NOT_SUPPORT_TAKE_PHOTO.message);
            return;
        }

        int permission = ContextCompat.checkSelfPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE");

        // 没有权限时申请权限
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, only the request is made; the camera is not opened
            // in this call.
            ActivityCompat.requestPermissions(context,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    Constants.PERMISSION_REQUEST_CODE_CAMERA);
        } else { // 有这个权限，打开相机
            openCamera();
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        Log.i(TAG, "打开相机");
        // 拍照
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // This uses the same request code as the permission request above.
        context.startActivityForResult(intent, Constants.PERMISSION_REQUEST_CODE_CAMERA);
    }


}
