package com.example.bottomnavigation.event

/**
 * 退出登录
 */
class UserExitOperationEvent
