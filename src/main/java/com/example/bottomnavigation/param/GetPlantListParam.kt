/*
 * Holds parameters for API "GetPlantList": type and plantId strings, both empty until set.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetPlantListParam: BaseParameter() {

    override fun getApiName():String {
        return "GetPlantList"
    }

    var type = ""

    var plantId = ""
}
