/*
 * Holds parameters for API "RequestStsTokenFromOss": a deviceId that starts as an empty string.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class GetAliyunTokenParam : BaseParameter(){
    override fun getApiName(): String {
        return "RequestStsTokenFromOss"
    }
    var deviceId = ""
}
