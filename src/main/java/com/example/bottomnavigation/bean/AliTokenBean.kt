/*
 * Holds three credential strings from the token call. The field names keep the capitalization of
 * the response keys.
 */
package com.example.bottomnavigation.bean

/**
 * 获取阿里token接口

 */
class AliTokenBean{
    var AccessKeyId:String?=null
    var AccessKeySecret:String?=null
    var SecurityToken:String?=null

}
