/*
 * Mutable holder of five nullable string fields for a prize order, all starting as null.
 */
package com.example.bottomnavigation.bean

class OrderPrizeBean {
    var name: String? = null
    var imageId: String? = null
    var point: String? = null
    var createtime: String? = null
    var status: String? = null
}
