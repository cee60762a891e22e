/*
 * Parses JSON audio commands sent to this handler, drives the shared MyAVPlayer, and reports back
 * to the game through dispatch. handleMessage reads type and url and fetches the player instance.
 * It then routes start to play, goOn to goOn, and every other type to pause. play registers a
 * listener: its preHandler callback becomes an avPlayerHandle result, and its progress callback
 * becomes an avPlayerProgress tick. The player field is only assigned in handleMessage, so play,
 * pause and goOn depend on it having run first.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import org.egret.listener.AudioPlayerListen;
import org.egret.utils.JsonHelper;
import org.egret.utils.MyAVPlayer;
import org.json.JSONObject;

public class AudioNativePlayer extends  NativePlayer{
    public final static String TAG = "MyAVPlayer";
    private static final String START = "start";
    private static final String GO_ON = "goOn";
    private static final String STOP = "stop";

    /**
     * Reassigned on every message. The listener created in play reads this field again when status
     * 3 arrives.
     */
    private MyAVPlayer player = null;

    public AudioNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // msg.obj must hold a JSON string with type and url keys. A parse failure falls into
            // the catch below.
            JSONObject json = new JSONObject(msg.obj.toString());
            String type = JsonHelper.getValueByJson("type", json);
            String url = JsonHelper.getValueByJson("url", json);
            // The player is fetched before the type is checked, so stop and goOn act on the
            // instance returned here.
            player = MyAVPlayer.getInstance();
            // Only the exact strings start and goOn are told apart, so stop or any unknown type
            // reaches pause.
            if(type.equals(START)){
                play(url);
            }else if(type.equals(GO_ON)){
                goOn();
            }else{
                pause();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure, including a null payload or malformed JSON, is reported on
            // avPlayerHandle with code -5000.
            sendResult(false, 0, 0, -5000, "音频播放失败");
        }
    }

    /*
     * 播放
     */
    private void play(String url)throws  Exception{
        Log.i(TAG, "=================音频播放===================");
        Log.i(TAG, url);
        // A new listener is built for each play call, so every reply for this track goes out
        // through sendResult and sendProgress.
        player.play(url, new AudioPlayerListen() {
            @Override
            public void preHandler(int status, int duration) {
                // Status 0 and 2 are reported as failures. Status 3 stops the player but is still
                // reported as a success.
                if(status == 0 || status == 2){
                    sendResult(false, status, duration, -5000, "播放发生未知错误");
                    return;
                }
                if(status == 3){
                    player.stop();
                }
                sendResult(true, status, duration, 200, "成功");
            }

            @Override
            public void progress(int ms, int duration, float percent) {
                sendProgress(ms, duration, percent);
            }
        });
    }
    /*
     * 暂停播放
     */
    private void pause(){
        Log.i(TAG, "=================暂停播放===================");
        player.pause();
    }

    /*
     * 继续播放
     */
    private void goOn(){
        Log.i(TAG, "=================继续播放===================");
        player.goOn();
    }

    /*
     * 播放结果
     */
    private void sendResult(boolean success, int status, float duration, int code, String message){
        try{
            JSONObject json = new JSONObject();
            json.put("success", success);
            json.put("status", status);
            json.put("duration", duration);
            json.put("code", code);
            json.put("message", message);
            // Results go to the JS callback avPlayerHandle, while progress ticks use
            // avPlayerProgress.
            dispatch.send("avPlayerHandle", json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
     * 播放进度
     */
    private void sendProgress(int ms, int duration, float percent){
        try{
            JSONObject json = new JSONObject();
            json.put("current_time", ms);
            json.put("duration", duration);
            json.put("progress", percent);
            dispatch.send("avPlayerProgress", json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
