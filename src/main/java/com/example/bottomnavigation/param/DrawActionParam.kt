/*
 * Request for DrawAction with no fields of its own, so only operationCode and any user pairs are
 * sent.
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

class DrawActionParam : BaseParameter() {

    override fun getApiName(): String {
        return "DrawAction"
    }

}
