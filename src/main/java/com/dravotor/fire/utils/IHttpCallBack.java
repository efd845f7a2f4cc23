/*
 * Receives the result of HttpUtil.Get on its worker thread, where status -1 means no response.
 */
package com.dravotor.fire.utils;

public interface IHttpCallBack {
    void OnHttpRespose(String url, int status, String data);
}
