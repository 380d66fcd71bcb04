/*
 * Carries one id fixed at construction and reports the API name SetFocusUser.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class SetFocusUserParam(val id:String) : BaseParameter() {
    override fun getApiName(): String {
        return "SetFocusUser"
    }
}
