/*
 * Holds parameters for API "GetUserPointInfo" and adds no fields to BaseParameter.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetPointsCheckInRecordParam : BaseParameter() {
    override fun getApiName(): String {
        return "GetUserPointInfo"
    }
}
