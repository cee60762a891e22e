/*
 * Holds one OkHttpClient, built once when the class loads with 20 second connect, read and write
 * timeouts and redirect following, and shared by all requests. sendRequest queues a Request and
 * wraps the IResponse in a ResponseCallback that parses the reply.
 */
package org.egret.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * http 请求实现类
 */
public class HttpClient {
    private static OkHttpClient okHttpClient;

    /** 默认超时时间 20 秒 */
    private static final int TIME_OUT = 20;

    static {
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
    }

    /**
     * Returns at once; the callback runs later on an OkHttp worker thread, and the returned Call
     * can cancel the request.
     */
    public static Call sendRequest(Request request, IResponse response) {
        Call call = okHttpClient.newCall(request);
        call.enqueue(new ResponseCallback(response));
        return call;
    }
}
