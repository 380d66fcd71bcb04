/*
 * Holds parameters for API "GetFlowerChatHistory": groupId and topId, both empty strings until
 * set. toString prints both values.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetFlowerChatHistoryParam : BaseParameter() {

    override fun getApiName() = "GetFlowerChatHistory"
    var groupId: String = ""
    var topId: String = ""

    override fun toString(): String {
        return "GetFlowerChatHistoryParam(groupId='$groupId', topId='$topId')"
    }
}
