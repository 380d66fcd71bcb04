/*
 * Holds parameters for API "GetPostCommentList". postId is fixed at construction, parentId starts
 * null and lastId starts at "0".
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetPostCommentListParam(val postId: String) : BaseParameter() {

    override fun getApiName(): String {
        return "GetPostCommentList"
    }

    var parentId: String? = null
    var lastId = "0"
}
