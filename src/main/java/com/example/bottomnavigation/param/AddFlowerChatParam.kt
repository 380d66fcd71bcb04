/*
 * Request for AddFlowerChat; type, content and groupId are sent as form fields.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class AddFlowerChatParam : BaseParameter() {
    var type = TEXT
    var content = ""
    var groupId = ""

    companion object {
        /**
         * Values for type; a new instance starts as TEXT.
         */
        val TEXT = 1
        val Picture = 2
    }

    override fun toString(): String {
        return "AddFlowerChatParam(type=$type, content='$content', groupId='$groupId')"
    }


    override fun getApiName(): String {
        return "AddFlowerChat"
    }

}
