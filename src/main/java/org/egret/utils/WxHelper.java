/*
 * Shares web pages and images to WeChat through one IWXAPI registered with APP_ID. getInstance
 * builds it once from the application context. shareUrl and sharePicture fill a WXMediaMessage and
 * attach a JPEG thumbnail from thumbData. send then sets a transaction id and the scene and
 * returns the SDK's boolean result from sendReq.
 */
package org.egret.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 */
public class WxHelper {
    // 与 WxPayNativePlayer 相同的 appId
    public static final String APP_ID = "YOUR_WX_APP_ID";
    // 缩略图宽度，压缩后远小于微信 32KB 的限制
    private static final int THUMB_WIDTH = 120;

    private static WxHelper instance;
    private IWXAPI api;

    private WxHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
    }

    public static WxHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding the first caller's
            // activity. Context arguments on later calls are ignored.
            instance = new WxHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * 分享链接
     * @param scene 0 好友 1 朋友圈
     */
    public boolean shareUrl(String url, String title, String description, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        message.thumbData = thumbData(thumb);
        return send("webpage", message, scene);
    }

    /**
     * 分享图片
     * @param scene 0 好友 1 朋友圈
     */
    public boolean sharePicture(Bitmap bitmap, int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.thumbData = thumbData(bitmap);
        return send("img", message, scene);
    }

    private boolean send(String type, WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixing the share type to the millisecond clock gives each request a distinct id, as
        // long as the calls fall on different milliseconds.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession 为 0，WXSceneTimeline 为 1
        req.scene = scene;
        return api.sendReq(req);
    }

    private byte[] thumbData(Bitmap bitmap) {
        // Width is fixed at THUMB_WIDTH and height keeps the aspect ratio through integer
        // division, with a minimum of 1. For example, a 640x480 bitmap gives 120*480/640 = 90.
        // Multiplying before dividing keeps precision. JPEG quality 80 then shrinks the bytes.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH,
                Math.max(1, THUMB_WIDTH * bitmap.getHeight() / bitmap.getWidth()), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
