/*
 * Records audio when JS asks. "start" checks the microphone and wake-lock permissions, starts the
 * shared Recorder writing a new mp3 in the external cache directory, and schedules an automatic
 * stop. "stop" cancels that timer and stops the Recorder. Each outcome goes to JS under "record"
 * with type, success, file_name, code and message, and type tells start and stop replies apart.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import org.egret.launcher.zzrelease.MainActivity;
import org.egret.utils.Constants;
import org.egret.utils.Defined;
import org.egret.utils.Recorder;
import org.json.JSONObject;

public class RecordNativePlayer extends NativePlayer {
    private static final String TAG = "recordNativePlayer";
    //最大录音3分钟
    public static final int RECORD_INTERVAL = 3 * 60;
    /**
     * The what code of the delayed auto-stop message, used to cancel it with removeMessages.
     */
    private static final int MSG_STOP_RECORD = 1;

    public static final String START = "start";
    public static final String STOP = "stop";

    //录音权限
    public static final String[] PERMISSIONS = {
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.RECORD_AUDIO
    };

    public RecordNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // obj is either the string from JS or STOP from the auto-stop message, and any other
        // string is ignored.
        String res = msg.obj.toString();
        Log.d("RecordNativePlayer", res);
        switch (res) {
            case START:
                start();
                break;
            case STOP:
                stop();
                break;
            default:
                break;
        }
    }

    /**
     * 开始录音
     */
    private void start() {
        try {
            // If the activity is not a MainActivity, the cast throws and the catch reports
            // CODE_ERROR to JS.
            MainActivity activity = (MainActivity) context;
            //是否有录音权限
            if (!activity.hasPermissions(PERMISSIONS)) { // 弹出权限窗口
                Log.i(TAG, "====================录音授权====================");
                // The permission request does not wait for the user. This call fails at once with
                // CODE_ERR_RECORD_AUTH, and JS has to send "start" again after the grant.
                activity.requestPermissions(Constants.PERMISSION_REQUEST_CODE_RECORD, "录音需要开启麦克风权限", PERMISSIONS);
                sendResult(false, START, "", Defined.CODE_ERR_RECORD_AUTH.code, Defined.CODE_ERR_RECORD_AUTH.message);
                return;
            }
            Log.i(TAG, "====================开始录音====================");
            Recorder recorder = Recorder.getInstance(this.context);
            // The file is named by the current time in milliseconds, so each start gets a new
            // file. The path goes back to JS in file_name.
            String path = this.context.getExternalCacheDir() + "/" + System.currentTimeMillis() + ".mp3";
            recorder.setSavePath(path);
            recorder.start();
            Message message = Message.obtain();
            message.what = MSG_STOP_RECORD;
            message.obj = STOP;
            // Auto-stop after RECORD_INTERVAL seconds: 3 * 60 * 1000 = 180000 ms. The message
            // carries obj STOP, so it reaches stop() just as a stop from JS does. An earlier
            // recording's pending auto-stop is dropped, so it cannot stop this one.
            removeMessages(MSG_STOP_RECORD);
            sendMessageDelayed(message, RECORD_INTERVAL * 1000);
            sendResult(true, START, path, Defined.CODE_SUCCESS.code, Defined.CODE_SUCCESS.message);
        } catch (Exception e) {
            sendResult(false, START, "", Defined.CODE_ERROR.code, Defined.CODE_ERROR.message);
        }
    }

    /**
     * 结束录音
     */
    private void stop() {
        Log.i(TAG, "====================结束录音====================");
        // The pending auto-stop is removed before stopping, so a stop from JS does not leave the
        // timer to fire a second stop later.
        removeMessages(MSG_STOP_RECORD);
        try {
            Recorder recorder = Recorder.getInstance(context);
            recorder.stop();
            // The stop reply has an empty file_name, so JS has to keep the path from the start
            // reply.
            sendResult(true, STOP, "", Defined.CODE_SUCCESS.code, Defined.CODE_SUCCESS.message);
        } catch (Exception e) {
            sendResult(false, STOP, "", Defined.CODE_ERROR.code, Defined.CODE_ERROR.message);
        }
    }

    /**
     * 返回录音结果
     */
    private void sendResult(boolean success, String type, String filePath, int code, String message) {
        // A failure to build the JSON is only printed, and JS then gets no reply for that step.
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("success", success);
            json.put("file_name", filePath);
            json.put("code", code);
            json.put("message", message);
            dispatch.send("record", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
