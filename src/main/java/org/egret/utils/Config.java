/*
 * Keeps process-wide string settings in one static map, including the server URL, its suffix and a
 * token, each under a fixed key. setValue can store any other key. Setters ignore null keys and
 * values, so the map never holds null, and the three getters return an empty string for a key
 * never set. A later set for the same key replaces the earlier value, and values live only in
 * memory.
 */
package org.egret.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置存放
 *
 * 服务器地址、token 等
 *
 */

public class Config {
    public static final String SERVER_URL ="SERVER_URL";
    public static final String SERVER_URL_SUFFIX ="SERVER_URL_SUFFIX";
    public static final String TOKEN ="TOKEN";

    /**
     * Shared by every caller in the process and created once in the static block.
     */
    private static Map<String, String> map;

    static {
        map = new HashMap<String, String>();
    }

    public static void setValue(String key, String value){
        if(key==null || value==null){
            return ;
        }
        map.put(key, value);
    }

    /**
     * True only after a non-null value has been stored for the key.
     */
    public static boolean hasKey(String key){
        return map.containsKey(key);
    }
    public static void setServerUrl(String serverUrl){
        setValue(Config.SERVER_URL, serverUrl);
    }

    public  static String getServerUrl(){
        if(!map.containsKey(Config.SERVER_URL)){
            return "";
        }
        return map.get(Config.SERVER_URL);
    }

    public static void setServerUrlSuffix(String serverUrlSuffix){
        setValue(Config.SERVER_URL_SUFFIX, serverUrlSuffix);
    }
    public  static String getServerUrlSuffix(){
        if(!map.containsKey(Config.SERVER_URL_SUFFIX)){
            return "";
        }
        return map.get(Config.SERVER_URL_SUFFIX);
    }

    public static void setToken(String token){
        if(token==null){
            return ;
        }
        setValue(Config.TOKEN, token);
    }

    public  static String getToken(){
        if(!map.containsKey(Config.TOKEN)){
            return "";
        }
        return map.get(Config.TOKEN);
    }

}
