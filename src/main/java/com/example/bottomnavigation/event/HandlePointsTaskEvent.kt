package com.example.bottomnavigation.event

/**
 * 任务模块相关Event
 */
class HandlePointsTaskEvent
