/*
 * Holds a mutable gatewayId and reports the API name IsUserGatewayMatched, which differs from the
 * class name.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class MatchUserAndGatewayParam : BaseParameter(){
    var gatewayId:String="" //网关id
    override fun getApiName(): String {
        return "IsUserGatewayMatched"
    }

    /**
     * Prints only gatewayId in quotes, e.g. MatchUserAndGatewayParam(gatewayId='abc').
     */
    override fun toString(): String {
        return "MatchUserAndGatewayParam(gatewayId='$gatewayId')"
    }

}
