/*
 * Reads this app's own versionCode and versionName from PackageManager. It falls back to 0 or an
 * empty string when the package lookup throws NameNotFoundException.
 */
package org.egret.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 读取已安装 apk 的版本
 */
public class APKVersionCodeUtils {

    /**
     * versionCode，读取失败时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            // Flag 0 asks for no extra package details, since only the version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * versionName，读取失败时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
