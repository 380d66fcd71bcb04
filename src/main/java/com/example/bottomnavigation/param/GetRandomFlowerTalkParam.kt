/*
 * Holds parameters for API "GetRandomFlowerTalk" and adds no fields to BaseParameter.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetRandomFlowerTalkParam : BaseParameter() {
    override fun getApiName() = "GetRandomFlowerTalk"


}
