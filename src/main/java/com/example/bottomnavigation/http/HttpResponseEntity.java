/*
 * Holds the reply fields that HttpResponse.unWrap fills from JSON.
 */
package com.example.bottomnavigation.http;

public class HttpResponseEntity {
    //存储响应对应的属性
    public String isMore;
    public String resultMsg;
    public String resultCode;
    public String errorMsg;
}
