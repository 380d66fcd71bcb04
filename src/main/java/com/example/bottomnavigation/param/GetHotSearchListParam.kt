/*
 * Holds parameters for API "GetHotSearchList", including a private count of 10 that nothing in the
 * class changes.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetHotSearchListParam : BaseParameter() {
    override fun getApiName(): String {
        return "GetHotSearchList"
    }

    private var count = 10
}
