/*
 * Holds parameters for API "GetPointRecord". type defaults to ALL (1), with INCOME (2) and
 * EXPENDITURE (3) as the other choices, and lastId starts at "0".
 */
package com.example.bottomnavigation.param

import com.example.bottomnavigation.httpUtils.BaseParameter

/**
 * 获取积分记录
 */
class GetPointRecordParam : BaseParameter() {
    override fun getApiName() = "GetPointRecord"

    var type = ALL
    var lastId = "0"

    companion object {
        val ALL = 1
        val INCOME = 2
        val EXPENDITURE = 3
    }
}
