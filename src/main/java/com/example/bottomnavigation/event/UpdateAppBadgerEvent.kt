package com.example.bottomnavigation.event

/**
 * 更新桌面上App badger的Event
 */
class UpdateAppBadgerEvent(var badgeCount: Int)
