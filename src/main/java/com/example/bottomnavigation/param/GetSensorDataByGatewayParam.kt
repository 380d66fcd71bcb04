/*
 * Holds a gateway id, a share value and an optional flag, and reports the API name
 * GetSensorDataByGateway.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetSensorDataByGatewayParam @JvmOverloads constructor(val gatewayId:String,val share:String, val flag:String = "") : BaseParameter() {
    override fun getApiName(): String {
        return "GetSensorDataByGateway"
    }
}
