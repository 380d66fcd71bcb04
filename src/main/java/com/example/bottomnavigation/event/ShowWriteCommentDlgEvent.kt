package com.example.bottomnavigation.event

/**
 * 展示编辑评论的事件
 */
class ShowWriteCommentDlgEvent
