/*
 * Holds parameters for API "GetPostPraiseList". postId is fixed at construction and lastId starts
 * at "0".
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetPostPraiseListParam(val postId: String) : BaseParameter() {

    override fun getApiName(): String {
        return "GetPostPraiseList"
    }

    var lastId = "0"
}
