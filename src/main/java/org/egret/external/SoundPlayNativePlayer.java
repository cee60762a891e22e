/*
 * Plays or stops a sound file on request and reports the outcome. handleMessage parses msg.obj as
 * JSON and switches on its type: "start" reads file_name and calls start, and "stop" calls stop.
 * Both paths go through the SoundPlayer singleton and then sendResult. sendResult sends a
 * "playSound" payload with the type, the success flag, the file name, the code and the message.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import org.egret.utils.Defined;
import org.egret.utils.SoundPlayer;
import org.json.JSONObject;

/**
 * 音频播放
 */
public class SoundPlayNativePlayer extends NativePlayer {

    private static final String TAG = "soundPlayNativePlayer";

    public SoundPlayNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        String jsonData = msg.obj.toString();

        try {
            JSONObject object = new JSONObject(jsonData);

            String type = object.getString("type");

            // The case labels are the START and STOP constants declared below; a type matching
            // neither leaves the switch with no reply sent.
            switch (type) {
                case START:// 播放
                    // 要播放的文件名
                    String fileName = object.getString("file_name");
                    // 开始播放
                    this.start(fileName);
                    break;
                case STOP:// 停止播放
                    this.stop();
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static final String START = "start";

    // 开始播放
    public void start(String fileName) {
        Log.i(TAG, "开始播放" + fileName);
        try {
            // 先停止播放
            SoundPlayer.getInstance().stop();
            // 开始播放
            SoundPlayer.getInstance().play(fileName);

            this.sendResult(true, START, fileName, Defined.CODE_SUCCESS.code, Defined.CODE_SUCCESS.message);
        } catch (Exception ex) {
            this.sendResult(false, START, fileName, Defined.CODE_ERROR.code, Defined.CODE_ERROR.message);
        }
    }


    private static final String STOP = "stop";

    // 结束播放
    public void stop() {
        Log.i(TAG, "结束播放");
        // 先停止播放
        try {
            SoundPlayer.getInstance().stop();

            // Stopping involves no file, so an empty string is sent as file_name.
            this.sendResult(true, STOP, "", Defined.CODE_SUCCESS.code, Defined.CODE_SUCCESS.message);
        } catch (Exception ex) {
            this.sendResult(false, STOP, "", Defined.CODE_ERROR.code, Defined.CODE_ERROR.message);
        }
    }

    /**
     * 发送结果
     *
     * @param success  是否成功
     * @param type     操作类型
     * @param fileName 要播放的文件名
     */
    private void sendResult(boolean success, String type, String fileName, int code, String msg) {

        // Errors while building or sending the payload are only printed; no reply reaches the
        // platform in that case.
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("success", success);
            data.put("file_name", fileName);
            data.put("code", code);
            data.put("message", msg);

            dispatch.send("playSound", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
