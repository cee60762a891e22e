/*
 * Lets JS pick a gallery image and receive it as a base64 data URL under "choosePhoto". One
 * handler serves both steps. A string message from JS checks the storage permission and opens the
 * picker. A message whose obj is an Intent is treated as the picker's result and its image is
 * converted and sent.
 */
package org.egret.external;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.egret.utils.Constants;
import org.egret.utils.ImageHelper;
import org.egret.utils.UriHelper;

public class ChoosePhotoNativePlayer extends NativePlayer {
    private static final String TAG = "choosePhotoNativePlayer";

    public ChoosePhotoNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            if (msg.obj instanceof Intent) {
                callback((Intent) msg.obj);
            } else {
                // Any payload that is not an Intent, including the plain string from JS, starts
                // the pick flow.
                handler();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callback(Intent intent) {
        try {
            // The content URI is resolved to a file path, and the file is read into base64. Its
            // byte size is computed only for logging.
            String path = UriHelper.getPath(context, intent.getData());
            Log.i(TAG, path);
            String base64 = ImageHelper.formatBase64(path);
            Integer size = ImageHelper.imageSize(base64);
            System.out.println("字节 = " + size);
            Log.i(TAG, ImageHelper.bytesToKB(size));
            Log.i(TAG, "data:image/png;base64," + base64 + "===========");
            // The prefix is fixed at image/png, and JS receives the whole data URL as one string.
            dispatch.send("choosePhoto", "data:image/png;base64," + base64);
        } catch (Exception e) {
            // Any failure, such as an Intent without data or an unreadable file, is only printed,
            // and JS gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * When the permission is missing it is requested, and the picker is not opened during this
     * call.
     */
    private void handler() {
        //判断是否有权限
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.PERMISSION_REQUEST_CODE_PHOTO);
        } else {
            openPhoto();
        }
    }

    /**
     * 选择图片
     */
    private void openPhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The request code is the same one used for the permission request above.
        context.startActivityForResult(photoPickerIntent, Constants.PERMISSION_REQUEST_CODE_PHOTO);
    }
}
