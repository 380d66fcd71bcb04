package com.example.bottomnavigation.event

/**
 * 更新导航图标
 */
class UpdateMenuIconEvent
