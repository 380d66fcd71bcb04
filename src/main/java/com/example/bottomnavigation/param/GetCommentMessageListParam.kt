/*
 * Holds parameters for API "GetCommentMessageList": a lastId string that starts at "0".
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetCommentMessageListParam : BaseParameter() {
    override fun getApiName(): String {
        return "GetCommentMessageList"
    }

    var lastId:String = "0"
}
