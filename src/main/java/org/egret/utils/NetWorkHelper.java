/*
 * Reads network state from ConnectivityManager and WifiManager. Before Lollipop it asks for the
 * WIFI and MOBILE networks by type. From Lollipop on it walks getAllNetworks and skips networks
 * whose info has gone. getNetWorkInfo maps a type name to a ConnectivityManager type and returns
 * the first matching network, and isWifiConnect uses it through getWifiInfo. getActiveNetWorkInfo
 * and getWifiStrength feed NetWorkReceiver's change messages.
 */
package org.egret.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.qiniu.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络帮助类
 *
 * 获取网络信息
 */

public class NetWorkHelper {
    private static final String TAG = "NetWork";

    /**
     * The type names compared by getNetWorkInfo. They match NetworkInfo.getTypeName for these two
     * network types.
     */
    public final static String TYPE_WIFI= "WIFI";
    public final static String TYPE_MOBILE = "MOBILE";

    /**
     * 获取网络组
     */
    public static List<NetworkInfo> getNetWorkInfoList(Context context) {
        List<NetworkInfo> descNetWorkInfoList = new ArrayList<>();
        NetworkInfo desNetworkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // This branch always yields exactly two entries, WIFI first and MOBILE second. Either may
        // be null on a device without that network type.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            desNetworkInfo =  connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo desNetworkInfo2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            descNetWorkInfoList.add(desNetworkInfo);
            descNetWorkInfoList.add(desNetworkInfo2);
        }else{
            // Here the list holds one entry per live network, so it may be empty or hold several
            // networks of one type.
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo netWokInfo ;
            for (int i=0;i<networks.length;i++){
                netWokInfo = connectivityManager.getNetworkInfo(networks[i]);
                // A network that went away after getAllNetworks has no info any more.
                if (netWokInfo == null) {
                    continue;
                }
                Log.i(TAG, "名称：" + netWokInfo.getTypeName() + " 网络类型：" + netWokInfo.getType() + " 连接转态：" + netWokInfo.isConnected());
                descNetWorkInfoList.add(netWokInfo);
            }
        }

        return descNetWorkInfoList;
    }

    public static NetworkInfo getActiveNetWorkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network, and NetWorkReceiver treats that as nothing to
        // report.
        return  cm.getActiveNetworkInfo();
    }

    /**
     * 返回网络信息
     * @param type WIFI MOBILE 定义
     */
    public static NetworkInfo getNetWorkInfo(Context context,String type) {

        // A null or empty type gives null before any system call is made.
        if(StringUtils.isNullOrEmpty(type)){
            return null;
        }

        int  existType;
        if(NetWorkHelper.TYPE_WIFI.equals(type)){
            existType = ConnectivityManager.TYPE_WIFI;
        }else if(NetWorkHelper.TYPE_MOBILE.equals(type)){
            existType = ConnectivityManager.TYPE_MOBILE;
        }else{
            // Any other name falls back to MOBILE, so an unknown type name behaves like MOBILE.
            existType = ConnectivityManager.TYPE_MOBILE;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return connectivityManager.getNetworkInfo(existType);
        }else{
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo netWokInfo ;
            for (int i=0;i<networks.length;i++){
                netWokInfo = connectivityManager.getNetworkInfo(networks[i]);
                // A network that went away after getAllNetworks has no info any more.
                if (netWokInfo == null) {
                    continue;
                }
                Log.i(TAG, "名称：" + netWokInfo.getTypeName() + " 网络类型：" + netWokInfo.getType() + " 连接转态：" + netWokInfo.isConnected());
                // The first network of the wanted type wins, in getAllNetworks order. Later
                // networks of the same type are not checked.
                if(netWokInfo.getType()==existType){
                    return   netWokInfo;
                }
            }
        }

        return null;
    }

    /**
     *  获取WiFi网络信息
     */
    public static NetworkInfo getWifiInfo(Context context) {
         return  getNetWorkInfo(context,NetWorkHelper.TYPE_WIFI);
    }

    /**
     * 当前是否连接WiFi
     */
    public static boolean isWifiConnect(Context context){
        NetworkInfo wifiInfo =  NetWorkHelper.getWifiInfo(context);
        if(wifiInfo==null){
            return false;
        }
        // False both when no WIFI network is known and when one is known but not connected.
        return  wifiInfo.isConnected();
    }

    public static int getWifiStrength(Context context) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // RSSI is in dBm and is usually negative, so adding 100 shifts it. For example, -55 dBm
        // gives 45.
        return wifiManager.getConnectionInfo().getRssi() +100;
    }
}
