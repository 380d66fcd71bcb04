/*
 * Mutable holder of one comment message on a profile, with ids, read flag, text, poster name and
 * time as nullable strings.
 */
package com.example.bottomnavigation.bean

class ProfileCommentMessageBean {

    /**
     * realPostImage is a list while image_ids is a single string; nothing here links the two.
     */
    var realPostImage: List<String>? = null
    var msg_id: String? = null
    var thread_id: String? = null
    var user_id: String? = null
    var image_ids: String? = null
    var is_read: String? = null
    var head_image_id: String? = null
    var createtime: String? = null
    var comment: String? = null
    var name: String? = null
    var comment_id: String? = null
    var reply_user_id: String? = null
    var tab_id: String? = null

}
