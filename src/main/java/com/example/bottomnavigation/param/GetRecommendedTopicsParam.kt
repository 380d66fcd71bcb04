/*
 * Holds parameters for API "GetRecommendedTopics": a lastId string that starts at "0".
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetRecommendedTopicsParam : BaseParameter() {

    override fun getApiName(): String {
        return "GetRecommendedTopics"
    }

    var lastId = "0"
}
