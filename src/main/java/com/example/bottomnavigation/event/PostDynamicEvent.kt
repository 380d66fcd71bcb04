package com.example.bottomnavigation.event

/**
 * 成功发表动态后的事件
 */
class PostDynamicEvent
