/*
 * Carries a gateway hardware id and a new gateway name, both fixed at construction, and reports
 * the API name ModifyGwName.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class ModifyGwNameParam(val gwHardwareId:String,val gwName:String) : BaseParameter() {
    override fun getApiName(): String {
        return "ModifyGwName"
    }
}
