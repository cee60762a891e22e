package org.egret.launcher.zzrelease.wxapi;

/**
 * 微信支付回调，处理同 WXEntryActivity
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
