package com.example.bottomnavigation.event

/**
 *  function：个人中心我的设备更新
 */
class UpdateProfileDeviceUIEvent
