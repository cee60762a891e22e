/*
 * Starts an in-app payment through the WeChat open SDK. handleMessage ignores the message content
 * and calls doPay. doPay first checks that the WeChat app is installed, then posts to
 * /user/app-vip/pay. On success, the returned parameters object fills a PayReq that wxapi.sendReq
 * hands to the app. Every outcome is reported under "wxpay", and a success reply only confirms
 * that sendReq accepted the request, not that payment completed.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Request;

import org.egret.http.HttpClient;
import org.egret.http.HttpRequest;
import org.egret.http.HttpResponse;
import org.egret.http.IResponse;
import org.egret.utils.Defined;
import org.egret.utils.JsonHelper;
import org.egret.utils.WxHelper;
import org.json.JSONObject;

/**
 * 发起微信支付
 */
public class WxPayNativePlayer extends NativePlayer {

    private static final String TAG = "wxpay";

    public WxPayNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {
            Log.i(TAG, "=========================发起微信支付=========================");
            // 发起支付
            this.doPay();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions thrown synchronously by doPay, before the HTTP callback runs, are
            // reported as CODE_ERROR with the exception message.
            dispatch.send("wxpay", false, Defined.CODE_ERROR.code, ex.getMessage());
        }
    }

    /**
     * 发起支付
     */
    private void doPay() throws Exception {

        // The API object is created before the install check and is captured by the callback
        // below, which uses it only after the server answers.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, WxHelper.APP_ID, false);

        if (!WxHelper.getInstance(context).isWXAppInstalled()) {
            dispatch.send("wxpay", false, Defined.CODE_ERR_WX_NOT_INSTALLED.code, Defined.CODE_ERR_WX_NOT_INSTALLED.message);
            return;
        }

        // The order details come from the server; no parameters are passed with this request.
        Request request = HttpRequest.createPostRequest("/user/app-vip/pay", null);
        HttpClient.sendRequest(request, new IResponse() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONObject data = response.getJsonData();
                    Log.i(TAG, "=========================data:" + data + "=========================");
                    // A response without JSON data yields CODE_ERROR_DATA, while a response whose
                    // data lacks a parameters object yields CODE_ERR_WX_PAY_GEN_ORDER.
                    if (data == null) {
                        dispatch.send("wxpay", false, Defined.CODE_ERROR_DATA.code, Defined.CODE_ERROR_DATA.message);
                        return;
                    }

                    // 参数
                    JSONObject parameters = (JSONObject) JsonHelper.getValueByJson("parameters", data, null);
                    if (parameters == null) {
                        dispatch.send("wxpay", false, Defined.CODE_ERR_WX_PAY_GEN_ORDER.code, Defined.CODE_ERR_WX_PAY_GEN_ORDER.message);
                        return;
                    }

                    // Every field is read as a string, including timestamp, because the PayReq
                    // fields they fill are strings.
                    String appid = JsonHelper.getValueByJson("appid", parameters);
                    String partnerid = JsonHelper.getValueByJson("partnerid", parameters);
                    String prepayid = JsonHelper.getValueByJson("prepayid", parameters);
                    String wxPackage = JsonHelper.getValueByJson("package", parameters);
                    String noncestr = JsonHelper.getValueByJson("noncestr", parameters);
                    String timestamp = JsonHelper.getValueByJson("timestamp", parameters);
                    String pre_order_no = JsonHelper.getValueByJson("pre_order_no", parameters);
                    String sign = JsonHelper.getValueByJson("sign", parameters);

                    PayReq req = new PayReq();
                    req.appId = appid;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.packageValue = wxPackage;
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    // pre_order_no is carried in extData; WxPayedNativePlayer expects the order
                    // number under ext_data in its result Bundle.
                    req.extData = pre_order_no;
                    req.sign = sign;

                    // When sendReq returns false, the platform gets CODE_ERR_WX_PAY and no success
                    // reply is sent.
                    if (!wxapi.sendReq(req)) {
                        dispatch.send("wxpay", false, Defined.CODE_ERR_WX_PAY.code, Defined.CODE_ERR_WX_PAY.message);
                        return;
                    }

                    // 回传成功
                    dispatch.send("wxpay", true, Defined.CODE_SUCCESS.code, Defined.CODE_SUCCESS.message);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    dispatch.send("wxpay", false, Defined.CODE_ERROR.code, ex.getMessage());
                }
            }

            @Override
            public void onFailure(HttpResponse response) {
                // error
                Log.d(TAG, "==================================error：" + response.getErrMsg() + "==================================");
                try {
                    // Server failures pass the HTTP response's code and error message through
                    // unchanged.
                    dispatch.send("wxpay", false, response.getCode(), response.getErrMsg());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dispatch.send("wxpay", false, Defined.CODE_ERROR.code, ex.getMessage());
                }
            }
        });
    }
}
