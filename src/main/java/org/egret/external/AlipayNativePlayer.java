/*
 * Turns a call from JS into a payment: a POST to the server returns order info, the Alipay SDK's
 * PayTask runs the payment, and the outcome goes back to JS under the key "alipay" as a success
 * flag, a code and a message. The message content from JS is ignored, so every call starts a new
 * order.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import okhttp3.Request;

import org.egret.http.HttpClient;
import org.egret.http.HttpRequest;
import org.egret.http.HttpResponse;
import org.egret.http.IResponse;
import org.egret.utils.Defined;
import org.egret.utils.JsonHelper;

public class AlipayNativePlayer extends NativePlayer {
    private static final String TAG = "alipay";

    public AlipayNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // doPay only queues the HTTP request and its results arrive later in the IResponse
            // callbacks, so this catch sees only errors from building or sending the request.
            doPay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务器生成订单，再交给支付宝
     */
    private void doPay() throws Exception {
        Request request = HttpRequest.createPostRequest("/user/app-vip/alipay", null);
        HttpClient.sendRequest(request, new IResponse() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    String orderInfo = JsonHelper.getValueByJson("order_info", response.getJsonData());
                    // The callback runs on an OkHttp worker thread, so payV2 does not block the
                    // main thread.
                    Map<String, String> result = new PayTask(context).payV2(orderInfo, true);
                    String resultStatus = result.get("resultStatus");
                    Log.i(TAG, "=========================resultStatus:" + resultStatus + "=========================");
                    // Only status "9000" counts as success. Any other status is sent as the
                    // failure code with the SDK's memo text. If the status is missing or not
                    // numeric, parseInt throws and the catch below reports CODE_ERROR instead.
                    if ("9000".equals(resultStatus)) {
                        dispatch.send("alipay", true, Defined.CODE_SUCCESS.code, Defined.CODE_SUCCESS.message);
                    } else {
                        dispatch.send("alipay", false, Integer.parseInt(resultStatus), result.get("memo"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dispatch.send("alipay", false, Defined.CODE_ERROR.code, ex.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResponse response) {
                Log.d(TAG, "==================================error：" + response.getErrMsg() + "==================================");
                // A server or network failure uses the HTTP response's code and error text, so JS
                // gets the same success, code and message shape as a payment failure.
                dispatch.send("alipay", false, response.getCode(), response.getErrMsg());
            }
        });
    }
}
