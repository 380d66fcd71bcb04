/*
 * Request for DelTopicPost that sends the given userPostId.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class DelTopicPostParam(val userPostId : String) : BaseParameter() {


    override fun getApiName(): String {
        return "DelTopicPost"
    }

}
