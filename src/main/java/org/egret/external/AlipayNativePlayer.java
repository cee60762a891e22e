package org.egret.external;

import android.app.Activity;
import android.os.Message;

public class AlipayNativePlayer extends NativePlayer {
    private static final String TAG = "alipay";

    public AlipayNativePlayer(Activity context, NativeDispatch dispatch) {
        super(context, dispatch);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any exception from the payment step is only printed, and nothing is sent back to JS.
        try {
            doPay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doPay() {

    }
}
