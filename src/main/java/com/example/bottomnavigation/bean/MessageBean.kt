/*
 * Holds unread task and warning counts as strings, plus a list of notices that each carry their
 * own read state.
 */
package com.example.bottomnavigation.bean

class MessageBean {
    var unreadTaskCount: String? = null
    var unreadWarningCount: String? = null
    var notice: List<NoticeBean>? = null

    class NoticeBean {
        var id: String? = null
        var content: String? = null
        var time: String? = null
        var isRead: String? = null

    }
}
