/*
 * Request for CancelFocusUser that sends the given id alongside any user id and token pairs.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

/**
 * 取消关注和用户
 */
class CancelFocusUserParam(val id : String) : BaseParameter() {

    override fun getApiName(): String {
        return "CancelFocusUser"
    }

}
