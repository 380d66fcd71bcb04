package com.example.bottomnavigation.event

/**
 * 更新积分商品积分
 */
class UpdateExchangeGoodsEvent
