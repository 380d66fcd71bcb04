/*
 * Request for DashboardListItemSend; its fields are nullable and start null, and null fields are
 * left out of the body, so parentId can be omitted.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class DashboardListItemSendParam : BaseParameter() {
    //动态ID
    var id : String? = null
    //回复评论ID，根评论时为null/该评论为其他评论的子回复时的评论ID
    var parentId : String? = null
    //为该评论为其他评论的子回复时的被回复评论的发布者ID
    var replyUserId : String? = null
    //发布评论信息
    var commentInfo : String? = null

    override fun getApiName(): String {
        return "DashboardListItemSend"
    }
}
