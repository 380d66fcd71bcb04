/*
 * Holds parameters for API "GetMaintainNotice". type starts at 1, and lastId is an Int that starts
 * at 0.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

/**
 * 保养、提醒通知
 */
class GetMaintainNoticeParam : BaseParameter() {
    override fun getApiName() = "GetMaintainNotice"

    var type = 1
    var lastId = 0
}
