package com.example.bottomnavigation.event

/**
 * 成功为评论添加/编辑/删除对应的评论后的事件
 */
class OperateSecondCommentEvent
