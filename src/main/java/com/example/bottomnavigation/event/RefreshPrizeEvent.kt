package com.example.bottomnavigation.event

/**
 * 积分商品积分刷新
 */
class RefreshPrizeEvent
