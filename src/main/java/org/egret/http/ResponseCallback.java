/*
 * Adapts OkHttp's Callback to IResponse. A transport failure becomes code -1, a JSON object whose
 * status is "error" becomes a failure with the server's message and code, unparsable JSON becomes
 * -2 and any other exception -3. Everything else is a success carrying the HTTP status. Both
 * methods run on OkHttp's thread, so the IResponse handlers do too.
 */
package org.egret.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.egret.utils.JsonHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 对响应进行处理
 */
public class ResponseCallback implements Callback {

    public static final String TAG = "ResponseCallback";

    /** 网络异常 */
    protected final int NETWORK_ERROR = -1;

    /** json异常 */
    protected final int JSON_ERROR = -2;

    /** 其他异常 */
    protected final int OTHER_ERROR = -3;

    /**
     * The listener; inside onResponse the parameter named response is the OkHttp Response, so
     * this.response is needed to reach the listener.
     */
    public IResponse response;

    public ResponseCallback(IResponse response) {
        this.response = response;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        HttpResponse httpResponse = new HttpResponse();
        httpResponse.setCode(NETWORK_ERROR);
        httpResponse.setErrMsg(e.getMessage());
        response.onFailure(httpResponse);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        HttpResponse httpResponse = new HttpResponse();
        try {
            // Reading the body consumes it; a null body throws NullPointerException, which is
            // reported as OTHER_ERROR.
            String string = response.body().string();
            Log.i(TAG, string);
            // An empty body throws JSONException (JSON_ERROR); a bare string, number or boolean
            // passes both type checks and reaches onSuccess with null data.
            Object json = new JSONTokener(string).nextValue();
            // The HTTP status is kept even for 4xx or 5xx replies; only the status field in the
            // body turns a reply into a failure.
            httpResponse.setCode(response.code());

            if (json instanceof JSONObject) {
                JSONObject data = (JSONObject) json;
                httpResponse.setData(data);

                if ("error".equals(JsonHelper.getValueByJson("status", data))) {
                    httpResponse.setErrMsg(JsonHelper.getValueByJson("message", data));
                    // Example: {"status":"error","message":"m","code":401} gives onFailure with
                    // code 401 and message m; without a code field the code becomes 500.
                    httpResponse.setCode(JsonHelper.getIntByJson("code", data, 500));
                    this.response.onFailure(httpResponse);
                    return;
                }

                if (data.has("status") && "error".equals(data.getString("status"))) {
                    httpResponse.setErrMsg(data.getString("message"));
                    this.response.onFailure(httpResponse);
                    return;
                }
            }

            // Arrays carry no status field, so an array body always goes to onSuccess.
            if (json instanceof JSONArray) {
                JSONArray data = (JSONArray) json;
                httpResponse.setData(data);
            }
            this.response.onSuccess(httpResponse);
        } catch (JSONException e) {
            httpResponse.setCode(JSON_ERROR);
            httpResponse.setErrMsg(e.getMessage());
            this.response.onFailure(httpResponse);
        } catch (Exception e) {
            httpResponse.setCode(OTHER_ERROR);
            httpResponse.setErrMsg(e.getMessage());
            this.response.onFailure(httpResponse);
        }
    }
}
