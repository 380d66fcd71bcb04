/*
 * Mutable holder of another user's profile fields; every value, including the two counts, level
 * and isFocus, is a nullable string that starts as null, so callers parse any number or flag
 * themselves.
 */
package com.example.bottomnavigation.bean

class OtherUserInfoBean {

    var userIcon: String? = null
    var userName: String? = null
    var userFocusCount: String? = null
    var userFansCount: String? = null
    var level: String? = null
    var userSignature: String? = null
    var isFocus: String? = null
}
