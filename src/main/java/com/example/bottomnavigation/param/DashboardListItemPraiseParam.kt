/*
 * Request for DashboardListItemPraise that sends the given id plus the user id and token.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class DashboardListItemPraiseParam(val id : String) : BaseParameter() {

    override fun getApiName(): String {
        return "DashboardListItemPraise"
    }

}
