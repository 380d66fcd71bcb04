package com.example.bottomnavigation.event

/**
 * 任务页面积分任务跳转
 */
class JumpMorePointsUIEvent
