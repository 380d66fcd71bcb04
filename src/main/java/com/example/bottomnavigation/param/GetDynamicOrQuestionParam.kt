/*
 * Holds parameters for API "GetProfileDynamicOrQuestion". tabId and lastId must be given at
 * construction but stay reassignable.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetDynamicOrQuestionParam(var tabId: String, var lastId: String) : BaseParameter() {

    override fun getApiName(): String {
        return "GetProfileDynamicOrQuestion"
    }
}
