package com.example.bottomnavigation.event

/**
 * 成功发布（或编辑）该帖子后的事件
 */
class SendPostSucEvent
