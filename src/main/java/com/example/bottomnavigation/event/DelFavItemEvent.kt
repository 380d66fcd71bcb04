package com.example.bottomnavigation.event

/**
 * 删除收藏的事件
 */
class DelFavItemEvent
