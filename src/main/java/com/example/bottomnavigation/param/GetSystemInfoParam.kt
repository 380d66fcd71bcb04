/*
 * Reports the API name GetSystemMessageList and holds a mutable lastId that starts empty.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetSystemInfoParam : BaseParameter() {
    var lastId=""
    override fun getApiName(): String {
        return "GetSystemMessageList"
    }
}
