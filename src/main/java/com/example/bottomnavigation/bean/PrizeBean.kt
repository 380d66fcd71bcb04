/*
 * Mutable holder of a prize's id, name, status, shipping company and number, image id, points and
 * creation time, all nullable strings.
 */
package com.example.bottomnavigation.bean

class PrizeBean {

    var id: String? = null
    var goodsName: String? = null//礼品名字
    var status: String? = null
    var express_company: String? = null
    var express_number: String? = null
    var image_id: String? = null
    var point: String? = null
    var createtime: String? = null
}
