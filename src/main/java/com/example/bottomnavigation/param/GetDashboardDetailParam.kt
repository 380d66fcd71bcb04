/*
 * Holds parameters for API "GetDashboardDetail": an id given at construction that cannot be
 * reassigned.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetDashboardDetailParam(val id: String) : BaseParameter() {
    override fun getApiName(): String {
        return "GetDashboardDetail"
    }
}
