/*
 * Turns messages from a NativeDispatch into WeChat share requests and reports each outcome through
 * dispatch.send under the "wxShare" name, with a success flag, a code and a message. handleMessage
 * sends a Bundle to callback, which maps the result code it carries. Any other payload is read as
 * JSON text and passed to share on a new thread. share parses the fields, checks through WxHelper
 * that WeChat is installed, and picks shareSession or shareTimeline by share_type; those two
 * validate the fields, build a link or picture share and report the boolean WxHelper returns.
 * Exceptions are caught and reported as a false result, not thrown.
 */
package org.egret.external;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.qiniu.util.StringUtils;

import org.egret.launcher.zzrelease.R;
import org.egret.utils.Defined;
import org.egret.utils.ImageHelper;
import org.egret.utils.JsonHelper;
import org.egret.utils.WxHelper;
import org.json.JSONObject;

public class WxShareNativePlayer extends NativePlayer {

    private static final String TAG = "wxShareNativePlayer";

    /**
     * Accepted share_type values: session shares to a friend and timeline to the timeline; any
     * other value makes share return without sending a result.
     */
    private static final String SHARE_SESSION = "share_session";
    private static final String SHARE_TIMELINE = "share_timeline";

    /**
     * Values of the mode field; text asks for a link share, and anything else, including the pic
     * default that share fills in, is treated as a picture share.
     */
    private static final String SHARE_MODE_TEXT = "text";
    private static final String SHARE_MODE_PIC = "pic";

    public WxShareNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        try {
            // A Bundle is treated as a share result and mapped by callback; anything else is a
            // share request whose toString is the JSON text. A null obj throws
            // NullPointerException at toString, which the outer catch reports.
            if(msg.obj instanceof Bundle) {
                this.callback((Bundle) msg.obj);
            } else {
                final String shareDatStr = msg.obj.toString();
                // share runs on its own thread so that image loading and the WxHelper calls do not
                // hold the thread delivering messages; its dispatch.send calls are made from that
                // new thread. The catch below is a fallback that reports CODE_ERR_WX_SHARE.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            share(shareDatStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, "分享失败");
                            dispatch.send("wxShare", false, Defined.CODE_ERR_WX_SHARE.code,
                                    Defined.CODE_ERR_WX_SHARE.message);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            // Reached when routing itself fails, for example with a null msg.obj or an exception
            // thrown inside callback.
            e.printStackTrace();
            this.dispatch.send("wxShare", false, Defined.CODE_ERR_WX_SHARE.code,
                    Defined.CODE_ERR_WX_SHARE.message);
        }
    }

    private void share(String shareDat) {
        try {
            // Invalid JSON throws JSONException here and ends in the catch below with
            // CODE_ERR_WX_SHARE.
            JSONObject json = new JSONObject(shareDat);
            /* 共用参数 */
            String shareType = JsonHelper.getValueByJson("share_type", json);
            String shareTitle = JsonHelper.getValueByJson("share_title", json);
            String shareContent = JsonHelper.getValueByJson("share_content", json);
            String shareUrl = JsonHelper.getValueByJson("share_url", json);
            /* 海报分享参数 */
            String shareImage = JsonHelper.getValueByJson("share_image", json);
            String shareMode = JsonHelper.getValueByJson("mode", json);
            // An absent or empty mode becomes pic, so a request with no mode is a picture share
            // unless shareTimeline falls back to a link.
            shareMode = StringUtils.isNullOrEmpty(shareMode) ? SHARE_MODE_PIC : shareMode;

            Log.i(TAG, "shareType：" + shareType);
            Log.i(TAG, "shareTitle：" + shareTitle);
            Log.i(TAG, "shareContent：" + shareContent);
            Log.i(TAG, "shareUrl：" + shareUrl);
            Log.i(TAG, "shareImage：" + shareImage);
            Log.i(TAG, "mode：" + shareMode);

            WxHelper wxHelper = WxHelper.getInstance(this.context);
            // Checked before any field validation, so a request with missing fields still gets
            // CODE_ERR_WX_NOT_INSTALLED when WeChat is absent.
            if (!wxHelper.isWXAppInstalled()) {
                this.dispatch.send("wxShare", false, Defined.CODE_ERR_WX_NOT_INSTALLED.code, Defined.CODE_ERR_WX_NOT_INSTALLED.message);
                return;
            }

            // share_type is matched exactly, case included; an unknown or missing type sends no
            // result at all.
            if (SHARE_SESSION.equals(shareType)) {
                // 分享给好友
                this.shareSession(wxHelper, shareMode, shareUrl, shareTitle, shareContent, shareImage);
            } else if (SHARE_TIMELINE.equals(shareType)) {
                // 分享到朋友圈
                this.shareTimeline(wxHelper, shareMode, shareUrl, shareTitle, shareContent, shareImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.dispatch.send("wxShare", false, Defined.CODE_ERR_WX_SHARE.code,
                    Defined.CODE_ERR_WX_SHARE.message);
        }
    }

    /**
     * 分享到微信好友
     * @param wxHelper 分享工具调用
     * @param shareMode 分享模式：text 链接 pic 海报
     * @param shareUrl 链接分享的 URL 地址
     * @param shareTitle 链接分享的标题
     * @param shareContent 链接分享的内容
     * @param shareImage 图片地址
     */
    private void shareSession(WxHelper wxHelper, String shareMode, String shareUrl,
                              String shareTitle, String shareContent, String shareImage) throws Exception {
        Log.i(TAG, "分享微信好友");
        // Url, title and content are required for a link share only, as in the timeline share.
        if (SHARE_MODE_TEXT.equals(shareMode) && (StringUtils.isNullOrEmpty(shareUrl)
                || StringUtils.isNullOrEmpty(shareTitle) || StringUtils.isNullOrEmpty(shareContent))) {
            this.dispatch.send("wxShare", false, Defined.CODE_ERROR_DATA.code, Defined.CODE_ERROR_DATA.message);
            return;
        }

        boolean isSuccess;
        // Any mode other than text goes to the picture branch, so a misspelled mode is sent as a
        // picture.
        if (SHARE_MODE_TEXT.equals(shareMode)) {
            // The last argument is 0 in this method and 1 in shareTimeline, the only value at the
            // WxHelper calls that differs between the two targets; the thumbnail is always the
            // app's icon drawable.
            isSuccess = wxHelper.shareUrl(shareUrl, shareTitle, shareContent,
                    BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon), 0);
        } else {
            Bitmap bitmap = ImageHelper.getBitMapByUrl(shareImage);
            // Unlike shareTimeline there is no link fallback: a null bitmap ends the share with
            // CODE_ERROR_DATA and its own message.
            if (bitmap == null) {
                this.dispatch.send("wxShare", false, Defined.CODE_ERROR_DATA.code, "分享失败，原因：海报生成失败，请重新尝试");
                return;
            }
            isSuccess = wxHelper.sharePicture(bitmap, 0);
        }

        // Reports the boolean WxHelper returned; a Bundle that later reaches callback is reported
        // separately.
        if(isSuccess) {
            this.dispatch.send("wxShare", true, Defined.CODE_SUCCESS.code,
                    Defined.CODE_SUCCESS.message);
        } else {
            this.dispatch.send("wxShare", false, Defined.CODE_ERR_WX_SHARE_SESSION.code,
                    Defined.CODE_ERR_WX_SHARE_SESSION.message);
        }
    }

    /**
     * 分享到微信朋友圈
     * @param wxHelper 分享工具调用
     * @param shareMode 分享模式：text 链接 pic 海报
     * @param shareUrl 链接分享的 URL 地址
     * @param shareTitle 链接分享的标题
     * @param shareContent 链接分享的内容
     * @param shareImage 图片地址
     */
    private void shareTimeline(WxHelper wxHelper, String shareMode, String shareUrl,
                               String shareTitle, String shareContent, String shareImage) throws Exception {
        Log.i(TAG, "分享微信朋友圈");
        Bitmap bitmap = null;
        // The image is loaded only when share_image is non-empty; a null result leaves bitmap null
        // and sends the share down the link branch.
        if (!StringUtils.isNullOrEmpty(shareImage)) {
            bitmap = ImageHelper.getBitMapByUrl(shareImage);
        }

        boolean isSuccess;
        // A picture share needs both a loaded bitmap and a mode other than text. Example: mode pic
        // with an image that fails to load goes to the link branch, which shares if url, title and
        // content are all non-empty and otherwise sends CODE_ERROR_DATA.
        if(bitmap != null && !SHARE_MODE_TEXT.equals(shareMode)) {
            // 分享图片
            Log.i(TAG, "分享图片");
            isSuccess = wxHelper.sharePicture(bitmap, 1);
        } else {
            if(StringUtils.isNullOrEmpty(shareUrl) || StringUtils.isNullOrEmpty(shareTitle)
                    || StringUtils.isNullOrEmpty(shareContent)) {
                this.dispatch.send("wxShare", false, Defined.CODE_ERROR_DATA.code, Defined.CODE_ERROR_DATA.message);
                return;
            }
            // 分享链接
            isSuccess = wxHelper.shareUrl(shareUrl, shareTitle, shareContent,
                    BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon), 1);
        }
        // Failure is reported with CODE_ERR_WX_SHARE_TIMELINE, which sets it apart from
        // shareSession's CODE_ERR_WX_SHARE_SESSION.
        if(isSuccess) {
            this.dispatch.send("wxShare", true, Defined.CODE_SUCCESS.code,
                    Defined.CODE_SUCCESS.message);
        } else {
            this.dispatch.send("wxShare", false, Defined.CODE_ERR_WX_SHARE_TIMELINE.code,
                    Defined.CODE_ERR_WX_SHARE_TIMELINE.message);
        }
    }

    private void callback(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so a Bundle without return_err_code is
        // reported as success.
        int resultCode = bundle.getInt("return_err_code");
        String resultStr = bundle.getString("result_err_str");
        Log.i(TAG, "================result_code：" + resultCode + "================");
        switch (resultCode) {
            case 0:
                this.dispatch.send("wxShare", true, Defined.CODE_SUCCESS.code,
                        Defined.CODE_SUCCESS.message);
                break;
            // -2 sends nothing, so the dispatch receives no wxShare result for this code.
            case -2:
                break;
            case -4:
                this.dispatch.send("wxShare", false, Defined.CODE_ERR_WX_AUTH.code,
                        Defined.CODE_ERR_WX_AUTH.message);
                break;
            // Only -1 forwards the raw code and result_err_str instead of a Defined entry.
            case -1:
                this.dispatch.send("wxShare", false, resultCode, resultStr);
                break;
            case -3:
                this.dispatch.send("wxShare", false, Defined.CODE_ERR_WX_SEND.code,
                        Defined.CODE_ERR_WX_SEND.message);
                break;
            case -5:
                this.dispatch.send("wxShare", false, Defined.CODE_ERR_WX_NOT_SUPPORT.code,
                        Defined.CODE_ERR_WX_NOT_SUPPORT.message);
                break;
            // Any code not listed above is reported as CODE_ERR_WX_SHARE.
            default:
                this.dispatch.send("wxShare", false, Defined.CODE_ERR_WX_SHARE.code,
                        Defined.CODE_ERR_WX_SHARE.message);
        }
    }
}
