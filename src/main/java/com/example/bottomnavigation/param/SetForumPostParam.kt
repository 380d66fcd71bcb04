/*
 * Holds the fields of a new forum post, all starting empty, and sends them under the API name
 * setForumPost.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

/**
 * 发帖：板块 tabId，话题帖的 topicId，文字（unicode 转换后）和图片地址的 JSON 数组字符串
 */
class SetForumPostParam : BaseParameter() {
    var title = ""
    var tabId = ""
    var topicId = ""
    var postTextContent = ""
    var postImageUrl = ""

    override fun getApiName(): String {
        return "setForumPost"
    }
}
