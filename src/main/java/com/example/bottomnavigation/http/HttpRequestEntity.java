/*
 * Builds the parameter map for one API call: module, api and device id are always set, and the
 * token and current user id are added when a login is cached.
 */
package com.example.bottomnavigation.http;

import android.content.Context;

import com.example.bottomnavigation.entity.UserLoginEntity;
import com.example.bottomnavigation.utils.Util;

import java.util.HashMap;

/**
 * 一个请求由 模块 + 功能 + 参数 组成
 * http请求实体, 同时给予一组基础参数和方法
 */
public class HttpRequestEntity {
    //要用到的属性
    private String deviceId;
    private HashMap<String,String> map;

    public HttpRequestEntity(Context context,String module,String api){
        deviceId = Util.GetDeviceUUID(context);
        map = new HashMap<String, String>();
        map.put("module",module);
        map.put("api",api);
        map.put("deviceId", deviceId);
        //读取缓存的信息
        UserLoginEntity userLoginEntity = UserLoginEntity.getFromCache(context);
        // Without a cached login, token and curUserId are left out; if reading the user throws,
        // the token may be set while curUserId is missing.
        if (userLoginEntity != null) {
            try {
                map.put("token",userLoginEntity.token);
                map.put("curUserId",String.valueOf(userLoginEntity.user.id));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    /**
     * 获取http请求的基础属性
     */
    public HashMap<String, String> wrap(){
        // Returns the map itself, so later addParam calls still change what the caller holds.
        return map;
    }

    /**
     * 为map集合添加键值对
     */
    public <T> void addParam(String key,T value){
        // Values go through String.valueOf, so 5 becomes "5" and null becomes "null"; an existing
        // key, base keys included, is overwritten.
        map.put(key, String.valueOf(value));
    }


}
