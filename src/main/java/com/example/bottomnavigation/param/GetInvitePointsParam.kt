/*
 * Holds parameters for API "GetInvitePoint" and adds no fields to BaseParameter.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetInvitePointsParam : BaseParameter() {
    override fun getApiName(): String {
        return "GetInvitePoint"
    }
}
