/*
 * One chat message row. messageId defaults to an empty string, and every other field defaults to
 * null.
 */
package com.example.bottomnavigation.bean

/**
 * 聊天item
 */
class ChatItemBean{
    var messageId:String=""
    var headImageId:String?=null
    var userName:String?=null
    var userId:String?=null
    var imageId:String?=null
    var type:String?=null
    var message:String?=null
    var createtime:String?=null
}
