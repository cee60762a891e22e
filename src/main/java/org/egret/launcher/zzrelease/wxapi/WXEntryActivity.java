/*
 * Receives WeChat SDK responses and forwards them to the running MainActivity. onCreate hands its
 * intent to the SDK with this object as the handler, then finishes. onResp packs errCode and
 * errStr into a Bundle, adds extData for payments, and delivers it under the payment or share
 * command key.
 */
package org.egret.launcher.zzrelease.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.egret.external.NativePlayerFactory;
import org.egret.launcher.zzrelease.MainActivity;
import org.egret.utils.WxHelper;

/**
 * 微信回调：分享结果交给 wxShare，支付结果交给 wxpayed
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WxHelper.APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "errCode：" + resp.errCode);
        MainActivity main = MainActivity.getRunning();
        // With no running MainActivity the response is dropped. Nothing keeps it for later.
        if (main == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("return_err_code", resp.errCode);
        bundle.putString("result_err_str", resp.errStr);
        // Only PayResp carries extData. Every other response type goes to the share command.
        if (resp instanceof PayResp) {
            bundle.putString("ext_data", ((PayResp) resp).extData);
            main.deliver(NativePlayerFactory.COMMAND_WXPAYED, bundle);
        } else {
            main.deliver(NativePlayerFactory.COMMAND_WX_SHARE, bundle);
        }
    }
}
