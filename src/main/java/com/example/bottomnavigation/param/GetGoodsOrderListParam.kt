/*
 * Holds parameters for API "GetGoodsOrderList": a lastId string that starts at "0".
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetGoodsOrderListParam : BaseParameter() {
    override fun getApiName(): String {
        return "GetGoodsOrderList"
    }

    var lastId = "0"
}
