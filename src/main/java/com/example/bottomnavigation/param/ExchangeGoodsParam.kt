/*
 * Request for ExchangeGoods with goods, quantity and recipient fields; quantity is sent as its
 * number text, so 0 is still written while empty strings are not.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class ExchangeGoodsParam : BaseParameter() {
    //物品ID
    var goodsId = ""
    //兑换数量
    var quantity = 0
    //收货人姓名
    var name = ""
    //收货人电话
    var phone = ""
    //收货人详细地址（不包括省市区）
    var address = ""
    //收货人所在省份
    var province = ""
    //收货人所在城市
    var city = ""
    //收发人所在地区
    var district = ""


    override fun getApiName(): String {
        return "ExchangeGoods"
    }

}
