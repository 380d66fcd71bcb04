package com.example.bottomnavigation.event

/**
 * 个人中心积分菜单奖品图标更新
 */
class UpdateProfilePointsActEvent
