/*
 * Sends GET and POST requests through a Volley queue and hands each outcome back to an
 * HttpResponse callback by way of one shared Handler. Each request first checks the network state
 * and fails at once through onError when Util.GetNetworkState returns 1. Otherwise the callback
 * goes into a Bundle attached to a Message, the Volley listener fills in the message code and the
 * body, and the Handler reads them back to call onSuccess or onError. On a POST success the
 * Handler also parses the reply and clears the cached user info when the result code says the user
 * is not logged in.
 */
package com.example.bottomnavigation.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.bottomnavigation.R;
import com.example.bottomnavigation.utils.MyCache;
import com.example.bottomnavigation.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * http请求
 */
public class HttpRequest {
    public static final String HttpServer = "http://192.168.0.146/mobile.ashx";
    /**
     * Default endpoint for the Post overloads that take no URL.
     */
    public static final String HttpServerApiEntry = "http://192.168.0.146/mobile.ashx";

    /**
     * Message codes that tell the Handler which request type finished and whether it succeeded.
     */
    public static final int WHAT_GET_SUCCESS = 1;
    public static final int WHAT_GET_ERROR = 2;
    public static final int WHAT_POST_SUCCESS = 3;
    public static final int WHAT_POST_ERROR = 4;
    // 设置超时时间:默认值为15s
    public static final int TIMEOUT = 15000;
    /**
     * Default retry count; with the first attempt, a request is tried up to three times.
     */
    public static final int RETRIES = 2;
    public static boolean isCancelled = false;
    public static boolean isRequesting = false;
    /**
     * Created lazily by getResponseHandler; the no-argument Handler binds to the Looper of the
     * thread that first calls it, which in this code is a Volley listener callback.
     */
    @SuppressLint("HandlerLeak")
    private static Handler responseHandler;

    @SuppressWarnings({"unchecked", "unused"})
    private static Handler getResponseHandler()
    {
        if (responseHandler == null) {
            responseHandler = new Handler() {
                @Override
                @SuppressWarnings("unused")
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    int what = msg.what;
                    // The Context travels in msg.obj and is used for the string lookup, the cache
                    // clearing and the toasts.
                    Context context = (Context) msg.obj;
                    Bundle msgData = msg.getData();
                    HttpResponse httpResponse = (HttpResponse) msgData.getSerializable("httpResponse");
                    switch (what) {
                        case WHAT_GET_SUCCESS: {
                            String response = msgData.getString("response");
                            if (httpResponse != null) {
                                httpResponse.onSuccess(response);
                            }
                            break;
                        }
                        case WHAT_GET_ERROR:
                            if (httpResponse != null) {
                                // Error cases always report the bad-network string, never the
                                // Volley error text.
                                httpResponse.onError(context.getString(R.string.bad_network_state));
                            }
                            break;
                        case WHAT_POST_SUCCESS: {
                            String response = msgData.getString("response");
                            // POST replies are parsed even when no callback was given, so the
                            // not-logged-in check still runs.
                            HttpResponseEntity httpResponseEntity = HttpResponse.unWrap(response);
                            // 用户未登录时清除缓存的用户信息
                            if (httpResponseEntity.resultCode.equals(HttpResponse.RESULT_USER_NOT_LOGIN)) {
                                MyCache.clear(context, "user_info");
                            }

                            if (httpResponse != null) {
                                httpResponse.onSuccess(response);
                            }
                            break;
                        }
                        case WHAT_POST_ERROR:
                            if (httpResponse != null) {
                                httpResponse.onError(context.getString(R.string.bad_network_state));
                            }
                            break;
                    }
                }
            };
        }

        return responseHandler;
    }

    public static void Get(Context context, String url, HashMap<String, String> parameters, final HttpResponse httpResponse) {
        int networkState = Util.GetNetworkState(context);
        // The callback runs synchronously here, before any Message or request exists.
        if(networkState == 1){
            if(httpResponse != null)
                httpResponse.onError(context.getString(R.string.bad_network_state));
            return;
        }

        String paramsString = "";
        if (parameters != null) {
            int i = 0;
            for (String key : parameters.keySet()) {
                // The first key gets "?" and the rest get "&", so {a=1, b=2} becomes url +
                // "?a=1&b=2", in HashMap iteration order; values are appended as they are.
                paramsString += (i++ == 0 ? "?" : "&") + key + "=" + parameters.get(key);
            }
        }
        // The message and its bundle are made before sending; whichever listener fires fills them
        // in and sends the message.
        final Message msg = Message.obtain();
        final Bundle responseBundle = new Bundle();
        if(httpResponse != null)
            responseBundle.putSerializable("httpResponse", httpResponse);
        msg.obj = context;
        msg.setData(responseBundle);

        StringRequest getRequest = new StringRequest(url + paramsString, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                msg.what = WHAT_GET_SUCCESS;
                // The body goes into the bundle already attached to the message, so the Handler
                // reads it under "response".
                responseBundle.putString("response", s);
                getResponseHandler().sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Util.Log("error",volleyError.getMessage());
                msg.what = WHAT_GET_ERROR;
                getResponseHandler().sendMessage(msg);
            }
        });

        // With a backoff multiplier of 1, each retry doubles the timeout: 15 s, then 30 s, then 60
        // s.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, RETRIES, 1F));

        RequestQueue requestQueue = Util.GetVollyRequestQueue(context);
        requestQueue.add(getRequest);
    }

    public static void Post(Context context, String url,
                            final HashMap<String, String> parameters,
                            final HttpResponse response, int timeout, int retries) {
        int networkState = Util.GetNetworkState(context);
        if(networkState == 1) {
            if(response != null)
                response.onError(context.getString(R.string.bad_network_state));
            return;
        }

        final Message msg = Message.obtain();
        final Bundle responseBundle = new Bundle();
        if(response != null)
            responseBundle.putSerializable("httpResponse", response);
        msg.obj = context;
        msg.setData(responseBundle);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                msg.what = WHAT_POST_SUCCESS;
                responseBundle.putString("response", s);
                getResponseHandler().sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                msg.what = WHAT_POST_ERROR;
                getResponseHandler().sendMessage(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                if (parameters != null) {
                    Set<String> unSortParameters = parameters.keySet();
                    for (String key : unSortParameters) {
                        param.put(key, parameters.get(key));
                    }
                }

                return param;
            }
        };
        // Uses the caller's timeout and retry count instead of the defaults.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, retries, 1F));

        RequestQueue requestQueue = Util.GetVollyRequestQueue(context);
        requestQueue.add(postRequest);
    }

    public static void Post(Context context, HashMap<String, String> parameters, final HttpResponse response,
                            int timeout, int retries) {
        // Sends to HttpServerApiEntry with the given timeout and retries.
        Post(context, HttpServerApiEntry, parameters, response, timeout, retries);
    }

    public static void Post(Context context, HashMap<String, String> parameters, final HttpResponse response) {
        // Sends to HttpServerApiEntry with TIMEOUT and RETRIES.
        Post(context, HttpServerApiEntry, parameters, response, TIMEOUT, RETRIES);
    }

    /**
     * post请求
     */
    public static void Post(Context context, String url, HashMap<String, String> parameters, HttpResponse response) {
        // Uses the given URL with TIMEOUT and RETRIES.
        Post(context, url, parameters, response, TIMEOUT, RETRIES);
    }

}
