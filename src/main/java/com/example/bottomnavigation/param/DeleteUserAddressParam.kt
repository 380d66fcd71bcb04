/*
 * Request for DeleteUserAddress; an empty id writes no name=value into the body.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class DeleteUserAddressParam : BaseParameter() {
    //自增ID
    var id = ""

    override fun getApiName(): String {
        return "DeleteUserAddress"
    }

}
