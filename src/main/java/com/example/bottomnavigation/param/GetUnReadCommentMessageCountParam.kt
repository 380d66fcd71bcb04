/*
 * Has no fields; its one override returns the API name GetUnReadCommentMessageCount.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetUnReadCommentMessageCountParam : BaseParameter(){
    override fun getApiName(): String {
        return "GetUnReadCommentMessageCount"
    }

}
