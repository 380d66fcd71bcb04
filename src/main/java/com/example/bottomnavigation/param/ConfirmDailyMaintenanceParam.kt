/*
 * Request for ConfirmDailyMaintenance with tab and id; tab is an Int, so its number text is sent,
 * 0 by default.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

/**
 *确认植物养护状态。
 */
class ConfirmDailyMaintenanceParam : BaseParameter() {
    //养护
    var tab=0
    //植物ID
    var id=""

    override fun toString(): String {
        return "ConfirmDailyMaintenanceParam(tab=$tab, id='$id')"
    }


    override fun getApiName(): String {
        return "ConfirmDailyMaintenance"
    }

}
