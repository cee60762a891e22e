/*
 * Holds a request outcome as ResponseCallback fills it: a code that is the HTTP status, the
 * server's own code or a negative local error, an optional error message, and data parsed as a
 * JSONObject or JSONArray.
 */
package org.egret.http;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResponse {
    /**
     * 返回码
     */
    private int code;

    /**
     * 数据
     */
    private Object data;

    /**
     * 异常信息
     */
    private String errMsg;

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getJsonData() {
        // Null data yields a new empty JSONObject, while data holding a JSONArray throws
        // ClassCastException here, so callers must pick the getter that matches the reply's shape.
        return data == null ? new JSONObject() : (JSONObject) data;
    }

    public JSONArray getJsonArray() {
        return data == null ? new JSONArray() : (JSONArray) data;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
