/*
 * Holds parameters for API "GetGoodsList": a lastId that starts empty. toString prints its value.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetPointsGiftListParam : BaseParameter() {
    override fun getApiName()= "GetGoodsList"

    var lastId = ""

    override fun toString(): String {
        return "GetPointsGiftListParam(lastId='$lastId')"
    }


}
