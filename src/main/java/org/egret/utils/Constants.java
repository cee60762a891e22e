/*
 * Holds shared constants for web paths, order states and permission requests. Order states are
 * compared as strings, not numbers. The three permission request codes are distinct, so a
 * permission result can be told apart by its code.
 */
package org.egret.utils;

public class Constants {

    public static final String WX_WEB_URL_PREFIX ="http://app.example";
    public static final String ORDER_STATUS_WAIT_PAY ="0";      // 等待付款
    public static final String ORDER_STATUS_PAYING = "10";       // 支付中

    public static final String ORDER_STATUS_EXPIRE = "-1";       // 过期订单
    public static final String ORDER_STATUS_FINISH = "1";       // 完成支付

    /**
     * 允许麦克风使用请求code
     */
    public final static int PERMISSION_REQUEST_CODE_RECORD = 20000;
    /**
     *允许读取本地文件的请求code
     */
    public final static int PERMISSION_REQUEST_CODE_PHOTO = 30000;

    /**
     *允许照相的请求code
     */
    public final static int PERMISSION_REQUEST_CODE_CAMERA = 40000;
}
