/*
 * Registers a NetWorkReceiver for connectivity broadcasts on the stored Context, so its change
 * messages reach the stored Handler. start and stop must be paired. stop unregisters the receiver,
 * and unregistering a receiver that is not registered throws IllegalArgumentException.
 */
package org.egret.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import org.egret.receiver.NetWorkReceiver;

/**
 * 监控网络状态
 */

public class NetWorkMonitor {

    private static final String TAG = "checkNetWork";
    private Handler handler;
    private NetWorkReceiver netWorkReceiver;
    private Context context;
    private static NetWorkMonitor instance;

    public NetWorkMonitor(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
    }

    /**
     * Only the first call's context and handler are kept. Later arguments are ignored once the
     * instance exists.
     */
    public static NetWorkMonitor getInstance(Context context, Handler handler){
        if(instance==null){
            instance = new NetWorkMonitor(context,handler);
        }

        return instance;
    }


    public void start(){
        // The receiver object is kept after stop, so a later start registers the same object
        // again.
        if(netWorkReceiver == null){
            netWorkReceiver = new NetWorkReceiver(handler);
        }
        Log.i(TAG, "开始监听WIFI");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(netWorkReceiver, intentFilter);
    }

    public void stop(){
        if(netWorkReceiver != null){
            context.unregisterReceiver(netWorkReceiver);
        }
    }

}
