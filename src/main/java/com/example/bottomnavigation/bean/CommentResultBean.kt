/*
 * Result of adding a comment, holding the new comment count and the comment id as strings.
 */
package com.example.bottomnavigation.bean

/**
 * 添加评论接口
 */
class CommentResultBean{
    var commentCount:String?=null
    var commentId:String?=null
}
