package com.example.bottomnavigation.event

/**
 * 成功发表问题后的事件
 */
class PostQuestionEvent
