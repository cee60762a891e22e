/*
 * Maps each command name sent from JS to the handler class that serves it. COMMAND_LIST picks the
 * names NativeDispatch.register installs. createNativePlayer builds a fresh handler for one name,
 * with a plain NativePlayer as the fallback. The constant values are the names JS calls. Several
 * handlers reply under their own literal strings, such as "record" and "alipay", so renaming a
 * constant here does not change those reply keys.
 */
package org.egret.external;

import android.app.Activity;

public class NativePlayerFactory {
    //关闭loading
    public final static String COMMAND_LOADING_CLOSE = "callNative";
    //跳转浏览器
    public final static String COMMAND_REDIRECT_BROWSER = "redirectBrowser";
    //服务器配置
    public final static String COMMAND_CONFIG = "config";
    //uid映射userToken
    public final static String COMMAND_TOKEN = "token";
    //录音
    public final static String COMMAND_RECORD = "record";
    //音频播放
    public final static String COMMAND_SOUND_PLAY = "playSound";
    //音频播放
    public final static String COMMAND_AV_AUDIO_PLAY = "audioPlay";
    //视频播放
    public final static String COMMAND_AV_VIDEO_PLAY = "videoPlay";
    //版本检测
    public final static String COMMAND_CHECK_VERSION = "checkVersion";
    //传递版本号
    public final static String COMMAND_VERSION_INFO = "versionInfo";
    //上传服务器
    public final static String COMMAND_UPLOAD = "upload";
    //支付宝支付
    public final static String COMMAND_ALIPAY = "alipay";
    //微信支付
    public final static String COMMAND_WXPAY = "wxpay";
    //查询微信是否支付
    public final static String COMMAND_WXPAYED = "wxpayed";
    //微信分享
    public final static String COMMAND_WX_SHARE = "wxShare";
    //选择照片
    public final static String COMMAND_CHOOSE_PHOTO = "choosePhoto";
    //拍照
    public final static String COMMAND_TAKE_PHOTO = "takePhoto";
    //退出
    public final static String COMMAND_EXIT = "exit";
    //网络监测
    public final static String COMMAND_CHECK_NET_WORK = "checkNetWork";
    //获取网络信息
    public final static String COMMAND_GET_NET_WORK_INFO = "getNetWorkInfo";
    //屏幕翻转
    public final static String COMMAND_SCREEN_ORIENTATION = "screenOrientation";
    //友盟统计
    public final static String COMMAND_UMENG = "umeng";
    //控制软键盘
    public final static String COMMAND_SOFT_KEY_BOARD = "softKeyBoard";


    /**
     * The order of this array only sets the registration order. COMMAND_WXPAYED has a factory case
     * below but no entry here, so register never installs it. COMMAND_VERSION_INFO is listed but
     * has no factory case, so it gets the fallback handler. "versionInfo" is also the key
     * LoadingNativePlayer uses when it sends data to JS.
     */
    public final static String[] COMMAND_LIST = new String[]{
            COMMAND_LOADING_CLOSE,
            COMMAND_REDIRECT_BROWSER,
            COMMAND_CONFIG,
            COMMAND_TOKEN,
            COMMAND_RECORD,
            COMMAND_SOUND_PLAY,
            COMMAND_CHECK_VERSION,
            COMMAND_VERSION_INFO,
            COMMAND_UPLOAD,
            COMMAND_ALIPAY,
            COMMAND_WXPAY,
            COMMAND_WX_SHARE,
            COMMAND_CHOOSE_PHOTO,
            COMMAND_TAKE_PHOTO,
            COMMAND_EXIT,
            COMMAND_CHECK_NET_WORK,
            COMMAND_GET_NET_WORK_INFO,
            COMMAND_SCREEN_ORIENTATION,
            COMMAND_UMENG,
            COMMAND_AV_AUDIO_PLAY,
            COMMAND_AV_VIDEO_PLAY
    };

    /*
     * 消息接收处理者
     */
    public static NativePlayer createNativePlayer(String key, Activity context, NativeDispatch dispatch) {
        // A plain equals chain, checked top to bottom. A null key matches nothing and falls
        // through to the fallback. Every branch builds a new instance, so two calls with the same
        // key give separate handlers with separate state, such as a recorder's pending auto-stop
        // message.
        if (COMMAND_LOADING_CLOSE.equals(key)) {
            // The name "callNative" is the command that hides the loading view and sends version
            // info.
            return new LoadingNativePlayer(context, dispatch);
        } else if (COMMAND_RECORD.equals(key)) {
            return new RecordNativePlayer(context, dispatch);
        } else if (COMMAND_SOUND_PLAY.equals(key)) {
            // "playSound" and "audioPlay" are separate commands with separate handler classes.
            return new SoundPlayNativePlayer(context, dispatch);
        } else if (COMMAND_TOKEN.equals(key)) {
            return new TokenNativePlayer(context, dispatch);
        } else if (COMMAND_CONFIG.equals(key)) {
            return new ConfigNativePlayer(context, dispatch);
        } else if (COMMAND_UPLOAD.equals(key)) {
            return new UploadNativePlayer(context, dispatch);
        } else if (COMMAND_CHECK_VERSION.equals(key)) {
            return new CheckVersionNativePlayer(context, dispatch);
        } else if (COMMAND_REDIRECT_BROWSER.equals(key)) {
            return new RedirectBrowserNativePlayer(context, dispatch);
        } else if (COMMAND_ALIPAY.equals(key)) {
            return new AlipayNativePlayer(context, dispatch);
        } else if (COMMAND_WXPAY.equals(key)) {
            return new WxPayNativePlayer(context, dispatch);
        } else if (COMMAND_WXPAYED.equals(key)) {
            return new WxPayedNativePlayer(context, dispatch);
        } else if (COMMAND_CHOOSE_PHOTO.equals(key)) {
            return new ChoosePhotoNativePlayer(context, dispatch);
        } else if (COMMAND_TAKE_PHOTO.equals(key)) {
            return new TakePhotoNativePlayer(context, dispatch);
        } else if (COMMAND_WX_SHARE.equals(key)) {
            return new WxShareNativePlayer(context, dispatch);
        } else if (COMMAND_EXIT.equals(key)) {
            return new ExitNativePlayer(context, dispatch);
        } else if (COMMAND_CHECK_NET_WORK.equals(key)) {
            return new CheckNetWorkNativePlayer(context, dispatch);
        } else if (COMMAND_GET_NET_WORK_INFO.equals(key)) {
            return new GetNetWorkInfoNativePlayer(context, dispatch);
        } else if (COMMAND_SCREEN_ORIENTATION.equals(key)) {
            return new ScreenOrientationNativePlayer(context, dispatch);
        } else if (COMMAND_UMENG.equals(key)) {
            return new UMengNativePlayer(context, dispatch);
        } else if (COMMAND_AV_VIDEO_PLAY.equals(key)) {
            return new VideoNativePlayer(context, dispatch);
        } else if (COMMAND_AV_AUDIO_PLAY.equals(key)) {
            return new AudioNativePlayer(context, dispatch);
        }
        // Fallback for "versionInfo" and for any unknown key. The base handleMessage does nothing
        // with the message, so JS gets no reply.
        return new NativePlayer(context, dispatch);
    }
}
