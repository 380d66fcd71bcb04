/*
 * Holds parameters for API "GetOtherUserInfo": an id given at construction that cannot be
 * reassigned.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetOtherUserInfoParam(val id: String) : BaseParameter() {

    override fun getApiName(): String {
        return "GetOtherUserInfo"
    }

}
