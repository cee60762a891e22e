package org.egret.http;

/**
 * 响应类接口
 */
public interface IResponse {

    /**
     * 请求成功
     *
     * @param response 解析后的回复
     */
    void onSuccess(HttpResponse response);

    /**
     * 请求失败
     *
     * @param response 失败信息
     */
    void onFailure(HttpResponse response);
}
