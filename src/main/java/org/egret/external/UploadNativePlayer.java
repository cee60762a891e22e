/*
 * Uploads a local file to object storage and reports the stored key to the platform under
 * "upload". handleMessage validates the JSON config (key and file_name) and checks that the file
 * exists. It then posts to /qn/token. The onSuccess callback reads pic_token, uploads the file
 * with the storage SDK's UploadManager, and sends success with the key from the upload response.
 * Each failed check sends a failure with its own Defined code and stops there.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.DefaultPutRet;

import java.io.File;

import okhttp3.Request;

import org.egret.http.HttpClient;
import org.egret.http.HttpRequest;
import org.egret.http.HttpResponse;
import org.egret.http.IResponse;
import org.egret.utils.Defined;
import org.egret.utils.JsonHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件
 */
public class UploadNativePlayer extends NativePlayer {

    private static final String TAG = "uploadNativePlayer";

    public UploadNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {

            String config = msg.obj.toString();

            // An empty message string is answered with CODE_ERROR_DATA before any JSON parsing.
            if (config == null || config.isEmpty()) {
                Log.e(TAG, "文件不存在");
                dispatch.send("upload", false, Defined.CODE_ERROR_DATA.code, Defined.CODE_ERROR_DATA.message);
                return;
            }
            JSONObject jsonObject = new JSONObject(config);

            // 要上传的文件
            final String key = jsonObject.getString("key");
            final String fileName = jsonObject.getString("file_name");

            // An empty file_name gets CODE_ERR_FILE, and a path that does not exist gets
            // CODE_ERR_FILE_NOT_EXIST, so the token is only requested for an existing file.
            if (fileName == null || fileName.isEmpty()) {
                Log.e(TAG, "文件不存在");
                dispatch.send("upload", false, Defined.CODE_ERR_FILE.code, Defined.CODE_ERR_FILE.message);
                return;
            }

            File file = new File(fileName);

            if (!file.exists()) {
                dispatch.send("upload", false,
                        Defined.CODE_ERR_FILE_NOT_EXIST.code, Defined.CODE_ERR_FILE_NOT_EXIST.message);
                return;
            }

            // 请求上传token
            Request request = HttpRequest.createPostRequest("/qn/token", null);
            HttpClient.sendRequest(request, new IResponse() {
                @Override
                public void onSuccess(HttpResponse response) {
                    try {
                        JSONObject data = response.getJsonData();
                        Log.i(TAG, "=========================qnToken=========================");
                        // 上传token
                        String pic_token = JsonHelper.getValueByJson("pic_token", data);

                        // A missing or empty pic_token ends the upload with
                        // CODE_ERR_PIC_TOKEN_INVALID before the storage client is built.
                        if (pic_token == null || pic_token.isEmpty()) {
                            Log.e(TAG, "=========================qnToken不存在=========================");
                            dispatch.send("upload", false,
                                    Defined.CODE_ERR_PIC_TOKEN_INVALID.code, Defined.CODE_ERR_PIC_TOKEN_INVALID.message);
                            return;
                        }

                        Configuration config = new Configuration();
                        UploadManager uploadManager = new UploadManager(config);

                        String qnKey = key;

                        // With no key supplied, a name is generated from the current time (for
                        // example, millis 123456 gives R_123456.mp3), whatever the file's own
                        // extension.
                        if (qnKey == null || qnKey.isEmpty()) {
                            qnKey = "R_" + System.currentTimeMillis() + ".mp3";
                        }

                        Log.i(TAG, "=========================上传文件" + fileName + "=========================");
                        // 开始上传
                        Response responseData = uploadManager.put(fileName, qnKey, pic_token);

                        Gson gson = new Gson();
                        // The upload response body is decoded by Gson into DefaultPutRet, whose
                        // key field is what the platform receives.
                        DefaultPutRet putRet = gson.fromJson(responseData.bodyString(), DefaultPutRet.class);
                        Log.d("upload_file", putRet.key);
                        Log.d("upload_file", putRet.hash);

                        JSONObject jobj = new JSONObject();
                        jobj.put("success", true);
                        jobj.put("key", putRet.key);
                        jobj.put("code", Defined.CODE_SUCCESS.code);
                        jobj.put("message", Defined.CODE_SUCCESS.message);
                        dispatch.send("upload", jobj);

                    } catch (JSONException ex) {
                        // Only JSONException and QiniuException are caught in this callback. Both
                        // report CODE_ERROR with the exception message as the message text.
                        ex.printStackTrace();
                        Log.e(TAG, "=========================错误：" + ex.getMessage() + "=========================");
                        dispatch.send("upload", false,
                                Defined.CODE_ERROR.code, ex.getMessage());
                    } catch (QiniuException ex) {
                        ex.printStackTrace();
                        Log.e(TAG, "=========================错误：" + ex.getMessage() + "=========================");
                        dispatch.send("upload", false,
                                Defined.CODE_ERROR.code, ex.getMessage());
                    }
                }

                @Override
                public void onFailure(HttpResponse response) {
                    Log.e(TAG, "==================================error：" + response.getErrMsg() + "==================================");
                    try {
                        // A failed token request passes the HTTP response's own code and error
                        // message straight through to the platform.
                        dispatch.send("upload", false, response.getCode(), response.getErrMsg());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        dispatch.send("upload", false,
                                Defined.CODE_ERROR.code, ex.getMessage());
                    }
                }
            });

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }
}
