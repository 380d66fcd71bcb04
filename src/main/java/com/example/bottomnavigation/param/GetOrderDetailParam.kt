/*
 * Holds parameters for API "GetOrderDetail": an orderId that starts empty.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetOrderDetailParam : BaseParameter() {
    override fun getApiName() = "GetOrderDetail"

    var orderId = ""
}
