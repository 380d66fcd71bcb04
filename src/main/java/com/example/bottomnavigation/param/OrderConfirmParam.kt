/*
 * Collects an order id and the recipient's name, phone and address, with the address split into
 * province, city and district; every field starts empty until set, and the API name is
 * OrderConfirm.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class OrderConfirmParam : BaseParameter() {
    var orderId:String=""
    var name:String=""
    var phone:String=""
    var address:String=""
    var province:String=""
    var city:String=""
    var district:String=""
    override fun getApiName(): String {
        return "OrderConfirm"
    }

}
