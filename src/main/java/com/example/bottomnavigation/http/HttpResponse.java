/*
 * Base callback for HTTP replies, plus static helpers that read result fields. It is Serializable
 * so HttpRequest can carry it in a Bundle to its Handler. Subclasses override onSuccess and
 * onError; both base versions hide the loading indicator, so overrides should call super to keep
 * that behaviour.
 */
package com.example.bottomnavigation.http;

import android.content.Context;
import android.widget.Toast;

import com.example.bottomnavigation.utils.Alert;
import com.example.bottomnavigation.utils.Util;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

/**
 * 请求响应，包括成功和错误
 */
public class HttpResponse implements Serializable {
    //响应码 -1 服务器端异常
    public static final String RESULT_SERVER_ERROR = "-1";
    //响应码 -2 错误的请求api
    public static final String RESULT_NO_API = "-2";
    //响应码 1 业务处理成功
    public static final String RESULT_SUCCESS = "1";
    //响应码 -4 非法字符
    public static final String RESULT_ILLEGAL_CHAR = "-4";
    //响应码 -5 非法通信
    public static final String RESULT_ILLEGAL_SECURE = "-5";
    //响应码 -6 无效的请求参数
    public static final String RESULT_PARA_ERROR = "-6";
    //响应码 -7 用户会话无效或已过期，请重新登录
    public static final String RESULT_SESSION_EXPIRED = "-7";
    //响应码 -8 用户未登录
    public static final String RESULT_USER_NOT_LOGIN = "-8";
    //响应码 -9 前端自定义错误
    public static final String RESULT_CLIENT_ERROR = "-9";
    //响应码 -10 在网络有异常下读取缓存修改模块
    public static final String RESULT_READ_CACHE = "-10";
    //响应码 -11 重复发送请求，前端自定义错误
    public static final String RESULT_REPEAT_REQUEST = "-11";
    //用于提示消息
    private Context context;

    public HttpResponse (Context context){
        // Kept for showing the error toast.
        this.context = context;
    }

    /**
     * 请求成功，子类重写
     */
    protected void onSuccess(String response){
        Alert.hideLoading();
    }

    /**
     * 网络异常
     */
    protected void onError(String error){
        Alert.hideLoading();
        // A null error only hides the loading indicator, with no log and no toast.
        if (error == null){
            return;
        }
        Util.Log("error", error);
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    public static HttpResponseEntity unWrap(String response){
        // Parses the whole reply JSON into an HttpResponseEntity.
        return Util.String2JsonObject(response, HttpResponseEntity.class);
    }

    public static String getResultCode(Hashtable<String, String> response){
        // These helpers read by key from a Hashtable and return null when the key is absent.
        return response.get("resultCode");
    }

    public static String getResultMsg(Hashtable<String, String> response){
        return response.get("resultMsg");
    }
    public static <T> T getResultMsgObj(HttpResponseEntity responseEntity, Class<T> clazz){
        // resultMsg holds JSON text of its own, which is parsed a second time into the requested
        // class; getResultMsgList does the same for an array.
        return Util.String2JsonObject(responseEntity.resultMsg, clazz);
    }
    public static <T> List<T> getResultMsgList(HttpResponseEntity responseEntity, Class<T> clazz){
        return Util.String2JsonArray(responseEntity.resultMsg, clazz);
    }
    public static String getErrorMsg(Hashtable<String, String> response){
        return response.get("errorMsg");
    }

}
