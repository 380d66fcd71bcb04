/*
 * Request for EditUserAddress: the address fields of AddUserAddressParam plus id, with empty
 * fields writing no name=value.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class EditUserAddressParam : BaseParameter() {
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
    //自增ID
    var id = ""


    override fun getApiName(): String {
        return "EditUserAddress"
    }

}
