/*
 * Request for DelPostComment; postId and commentId both become fields and are sent.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class DelPostCommentParam(val postId : String, commentId: String) : BaseParameter() {
    //删除的评论ID
    val commentId=commentId


    override fun getApiName(): String {
        return "DelPostComment"
    }

}
