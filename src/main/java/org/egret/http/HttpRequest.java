/*
 * Builds JSON POST requests against the server URL held in Config, adding a bearer Authorization
 * header when Config holds a token.
 */
package org.egret.http;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.egret.utils.Config;
import org.json.JSONObject;

public class HttpRequest {

    public final static String TAG = "httpRequest";

    public static Request createPostRequest(String url, JSONObject jsonParams) throws Exception {
        // A null jsonParams gives an empty body, not an empty JSON object.
        RequestBody requestBody = RequestBody.create(jsonParams != null ? jsonParams.toString() : "",
                MediaType.parse("application/json"));

        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/json");

        // header 添加登陆验证
        String token = Config.getToken();
        // A non-empty token is logged as asterisks, so the token value itself never reaches the
        // log.
        Log.d(TAG, "==================================token：" + (token != null && !token.equals("") ? "******" : token) + "==================================");
        if (token != null && !token.equals("")) {
            String authorization = "Bearer " + token;
            builder.addHeader("Authorization", authorization);
        }

        String baseUrl = Config.getServerUrl();
        // Checked after the token lookup; a null or empty base URL throws a plain Exception, and
        // no request is built.
        if (baseUrl == null || baseUrl.equals("")) {
            throw new Exception("请求地址异常");
        }

        // The URL is plain concatenation: base "B", suffix "/s" and url "/login" give "B/s/login",
        // so the slashes must come from the parts themselves.
        builder.url(baseUrl + Config.getServerUrlSuffix() + url)
                .post(requestBody);
        return builder.build();

    }
}
