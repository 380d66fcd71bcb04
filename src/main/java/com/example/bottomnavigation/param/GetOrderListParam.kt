/*
 * Holds parameters for API "GetOrderList": a lastId string that starts at "0".
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetOrderListParam : BaseParameter() {

    override fun getApiName() = "GetOrderList"

    var lastId = "0"
}
