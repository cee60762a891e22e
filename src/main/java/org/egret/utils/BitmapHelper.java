/*
 * Encodes a Bitmap as lossless PNG bytes in memory. It gives null for a null bitmap or when
 * compression throws.
 */
package org.egret.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 描述:bitmap 助手类
 */

public class BitmapHelper {

    /**
     *  bitmap转字节数组
     */
    public static byte[] getBytes(Bitmap bitmap){
        if(bitmap==null){
            return null;
        }
        byte[] bytes=null;
        ByteArrayOutputStream baos = null ;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            baos.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the full
            // buffer after close.
            bytes = baos.toByteArray();
        } catch (Exception e) {
        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }
}
