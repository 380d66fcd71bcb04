package com.example.bottomnavigation.event

/**
 * function: 刷新消息界面
 */
class RefreshMessageEvent
