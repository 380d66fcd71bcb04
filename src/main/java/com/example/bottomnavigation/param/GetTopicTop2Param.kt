/*
 * Has no fields and only reports the API name GetTopicTop2.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetTopicTop2Param : BaseParameter(){
    override fun getApiName(): String {
        return "GetTopicTop2"
    }
}
