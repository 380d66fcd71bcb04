/*
 * Holds parameters for API "GetDailyMaintenance" and adds no fields to BaseParameter.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetDailyMaintenance : BaseParameter() {
    override fun getApiName(): String {
        return "GetDailyMaintenance"
    }
}
