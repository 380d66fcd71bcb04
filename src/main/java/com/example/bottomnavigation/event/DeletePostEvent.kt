package com.example.bottomnavigation.event

/**
 * 成功删除帖子后的事件
 */
class DeletePostEvent
