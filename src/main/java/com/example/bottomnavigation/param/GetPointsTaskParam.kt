/*
 * Holds parameters for API "GetUserQuestInfo" and adds no fields to BaseParameter.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetPointsTaskParam : BaseParameter() {

    override fun getApiName(): String {
        return "GetUserQuestInfo"
    }
}
