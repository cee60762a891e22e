/*
 * Reads fields from org.json objects and falls back to a default for a null object, a missing key
 * or a failed lookup. It also copies an object's top-level entries into a HashMap. The typed
 * wrappers call the Object version and cast its result.
 */
package org.egret.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 工具
 */

public class JsonHelper {
    public static int  getIntByJson(String key,JSONObject jsonObject,int defaultValue){
        // The stored value must be an Integer or absent. A value of another type, such as a Long
        // or a String, makes the cast throw ClassCastException.
        return   (Integer)getValueByJson(key,jsonObject,defaultValue);
    }

    /**
     * 描述:数据字段提取
     * <p>
     *
     * @param key        字段
     * @param jsonObject json对象
     * @return 字段数据
     */
    public static String getValueByJson(String key, JSONObject jsonObject) {
        // The stored value must be a String or absent. A JSON null stored under the key comes back
        // as JSONObject.NULL and fails the cast.
        return (String)getValueByJson(key,jsonObject,"");
    }

    /**
     * 描述:数据字段提取
     * <p>
     *
     * @param key        字段
     * @param jsonObject json对象
     * @return 字段数据
     */
    public static Object getValueByJson(String key, JSONObject jsonObject,Object defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        } else if (!jsonObject.has(key)) {
            return defaultValue;
        } else {
            try {
                return jsonObject.get(key);
            } catch (JSONException e) {
                return defaultValue;
            }
        }
    }

    /**
     * 描述:json 数据转为Map
     * <p>
     *
     * @param jsonObject json对象
     * @return 字段数据
     */
    public static  Map<String,Object> formatMap(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }
        try{
            Map<String,Object> infoMap=new HashMap<>();
            // Nested objects and arrays go into the map as they are, without conversion. A failure
            // while copying returns null rather than a partial map.
            Iterator iterator = jsonObject.keys();
            String key = null;
            Object value = null;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                value = jsonObject.get(key);
                infoMap.put(key,value);
            }
            return  infoMap;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
