/*
 * Carries praiseCount as a nullable string, so callers must parse it before doing arithmetic.
 */
package com.example.bottomnavigation.bean

// 花田点赞返回
class FlowerbedPraiseResultBean {
    var praiseCount: String? = null
}
