/*
 * Holds parameters for API "GetFlowerChatNew": groupId and lastId, both empty strings until set.
 * toString prints both values.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetFlowerChatNewParam : BaseParameter() {

    override fun getApiName() = "GetFlowerChatNew"

    var groupId: String = ""
    var lastId: String = ""

    override fun toString(): String {
        return "GetFlowerChatNewParam(groupId='$groupId', lastId='$lastId')"
    }
}
