/*
 * Holds an id fixed at construction plus mutable tabId and lastId, and reports the API name
 * GetUserDashboardListItem.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetUserDashboardListItemParam (val id:String) : BaseParameter() {
    /**
     * tabId stays null until a caller sets it.
     */
    var tabId:String? =null;
    /**
     * lastId starts at "0", not empty like lastId in GetSystemInfoParam.
     */
    var lastId:String="0"
    override fun getApiName(): String {
        return "GetUserDashboardListItem"
    }
}
