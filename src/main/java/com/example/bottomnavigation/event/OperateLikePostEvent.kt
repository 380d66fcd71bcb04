package com.example.bottomnavigation.event

import com.example.bottomnavigation.bean.FlowerbedPraiseResultBean

/**
 * 成功点赞帖子或取消点赞后的事件
 */
class OperateLikePostEvent(
    val postId: String,
    val resultBean: FlowerbedPraiseResultBean
)
