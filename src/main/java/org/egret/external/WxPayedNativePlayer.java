/*
 * Turns a payment result Bundle into a reply to the platform under "wxpayed". handleMessage
 * rejects any obj that is not a Bundle with CODE_ERROR_DATA, and payed maps return_err_code to a
 * Defined code. Codes -5 to -2 each get their own error, -1 keeps the error string from the
 * Bundle, and 0 succeeds only when ext_data holds an order number. Exceptions, such as from
 * JSONObject.put, become CODE_ERROR with the exception message.
 */
package org.egret.external;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.qiniu.util.StringUtils;

import org.egret.utils.Defined;
import org.json.JSONObject;

/**
 * 微信支付回调
 *
 * 参数：result
 * 说明：{success: false/true, message: '', code: 0}
 */
public class WxPayedNativePlayer extends NativePlayer {

    public static final String TAG = "wxpay";

    public WxPayedNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {
            Log.i(TAG, "=========================支付回调=========================");
            if (!(msg.obj instanceof Bundle)) {
                dispatch.send("wxpayed", false, Defined.CODE_ERROR_DATA.code, Defined.CODE_ERROR_DATA.message);
                return;
            }

            this.payed((Bundle) msg.obj);

        } catch (Exception ex) {
            ex.printStackTrace();
            dispatch.send("wxpayed", false, Defined.CODE_ERROR.code, ex.getMessage());
        }
    }

    /**
     * 支付回调
     */
    private void payed(Bundle bundle) throws Exception {
        // 返回码
        int returnCode = bundle.getInt("return_err_code");
        // 错误描述
        String errStr = bundle.getString("result_err_str");
        Log.i(TAG, "================result_code：" + returnCode + "================");
        switch (returnCode) {
            case -5: {// 不支持的错误
                dispatch.send("wxpayed", false, Defined.CODE_ERR_WX_NOT_SUPPORT.code, Defined.CODE_ERR_WX_NOT_SUPPORT.message);
                break;
            }
            case -4: {// 授权被拒
                dispatch.send("wxpayed", false, Defined.CODE_ERR_WX_AUTH.code, Defined.CODE_ERR_WX_AUTH.message);
                break;
            }
            case -3: {// 请求发送失败
                dispatch.send("wxpayed", false, Defined.CODE_ERR_WX_SEND.code, Defined.CODE_ERR_WX_SEND.message);
                break;
            }
            case -2: {// 支付取消
                dispatch.send("wxpayed", false, Defined.CODE_ERR_WX_PAY_CANCEL.code, Defined.CODE_ERR_WX_PAY_CANCEL.message);
                break;
            }
            case -1: { // 错误，保留微信方的错误信息
                // Here the raw returnCode, -1, is sent as the code instead of a Defined value,
                // together with the error string from the Bundle.
                dispatch.send("wxpayed", false, returnCode, errStr);
                break;
            }
            case 0: {// 支付成功
                String preOrderNo = bundle.getString("ext_data");
                Log.i(TAG, "================preOrderNo：" + preOrderNo + "================");
                // A success code without an order number is reported as a failure with
                // CODE_ERR_WX_PAY_ORDER_NOT_EXIST. The return acts like break, since nothing
                // follows the switch.
                if (StringUtils.isNullOrEmpty(preOrderNo)) {
                    dispatch.send("wxpayed", false, Defined.CODE_ERR_WX_PAY_ORDER_NOT_EXIST.code, Defined.CODE_ERR_WX_PAY_ORDER_NOT_EXIST.message);
                    return;
                }

                JSONObject data = new JSONObject();
                data.put("success", true);
                data.put("pre_order_no", preOrderNo);
                data.put("code", Defined.CODE_SUCCESS.code);
                data.put("message", Defined.CODE_SUCCESS.message);

                dispatch.send("wxpayed", data);

                break;
            }
            default:
                // Any other code, positive or below -5, is reported as CODE_ERR_WX_PAY.
                dispatch.send("wxpayed", false, Defined.CODE_ERR_WX_PAY.code, Defined.CODE_ERR_WX_PAY.message);
                break;
        }


    }

}
