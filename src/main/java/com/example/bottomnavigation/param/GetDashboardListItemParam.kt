/*
 * Holds parameters for API "GetDashboardListItem". lastId starts at "0", while tabId,
 * searchKeyWord and topicId stay null until set.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetDashboardListItemParam : BaseParameter() {
    override fun getApiName(): String {
        return "GetDashboardListItem"
    }

    var lastId = "0"
    var tabId: String? = null
    var searchKeyWord: String?= null
    var topicId: String? = null
}
