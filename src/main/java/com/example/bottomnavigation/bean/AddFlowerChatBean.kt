/*
 * Holds the id returned by the add-chat-count call as a string.
 */
package com.example.bottomnavigation.bean

/**
 * 增加花聊条数接口
 * {"id":"5"}
 */
class AddFlowerChatBean{
    var id:String?=null
}
