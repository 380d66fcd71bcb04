/*
 * Result of one draw, holding the order id and prize id as nullable strings.
 */
package com.example.bottomnavigation.bean

/**
 * 抽奖接口
 */
class DrawResultBean{
    var orderId:String?=null
    var priceId:String?=null
}
