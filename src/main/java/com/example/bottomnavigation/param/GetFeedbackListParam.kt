/*
 * Holds parameters for API "GetFeedbackList". lastId starts at "0", and type defaults to TO_REPLY
 * (1), with REPLIED (2) as the other companion value.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetFeedbackListParam : BaseParameter() {

    override fun getApiName(): String {
        return "GetFeedbackList"
    }

    var lastId = "0"
    /**
     * 1-待处理 2-已处理
     */
    var type = TO_REPLY

    companion object {
        val TO_REPLY = 1
        val REPLIED = 2
    }
}
