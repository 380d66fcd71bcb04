/*
 * Request for AddUserAddress; every field defaults to empty, and ParameterUtils writes no
 * name=value for empty values.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class AddUserAddressParam : BaseParameter() {
    //联系人
    var name = ""
    //手机号
    var phone = ""
    //省
    var province = ""
    //市
    var city = ""
    //区
    var district = ""
    //详细地址
    var address = ""


    override fun getApiName(): String {
        return "AddUserAddress"
    }

}
