/*
 * Holds parameters for API "GetHistoryRecord": sensorId and type, both empty strings until set.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class Get30DaysHistoryDataParam : BaseParameter() {

    override fun getApiName(): String {
        return "GetHistoryRecord"
    }

    var sensorId = ""

    var type = ""
}
