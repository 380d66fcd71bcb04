/*
 * Holds one user's profile data; every field, including the counts and flags, is a nullable String
 * that starts as null.
 */
package com.example.bottomnavigation.bean

/**
 * 用户相关信息
 */
class UserInfoBean {
    var level: String? = null
    var userSignature: String? = null
    var receivePush: String? = null // 是否接收推送通知
    var hasSignedToday: String? = null // 当前用户，今日是否已签到
    var userIcon: String? = null
    var userName: String? = null
    var userFocusCount: String? = null
    var userFansCount: String? = null
    var userDynamicCount: String? = null
    var userQuestionCount: String? = null
}
