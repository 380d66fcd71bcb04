/*
 * Holds parameters for API "GetFocusUserList": a lastId fixed at construction.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetFocusUserListParam(val lastId: String) : BaseParameter() {
    override fun getApiName(): String {
        return "GetFocusUserList"
    }
}
