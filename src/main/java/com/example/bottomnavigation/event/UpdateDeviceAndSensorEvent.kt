package com.example.bottomnavigation.event

/**
 * 更新设备和传感器列表
 */
class UpdateDeviceAndSensorEvent
