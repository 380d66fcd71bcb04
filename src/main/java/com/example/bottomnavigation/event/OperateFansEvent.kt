package com.example.bottomnavigation.event

/**
 * 成功关注/取消关注用户后的事件
 */
class OperateFansEvent
