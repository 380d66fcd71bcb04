/*
 * Holds parameters for API "GetRandomFlowerTalk" and adds no fields to BaseParameter.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetPointsDetailParam : BaseParameter() {
    override fun getApiName(): String {
        return "GetRandomFlowerTalk"
    }
}
