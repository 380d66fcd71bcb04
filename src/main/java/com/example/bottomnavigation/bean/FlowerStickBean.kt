/*
 * Immutable value holder for one sensor record, with every field a String that defaults to empty,
 * except sensorQ, which defaults to "0".
 */
package com.example.bottomnavigation.bean

data class FlowerStickBean(
    val sensorBinding: String = "",
    val sensorF: String = "",
    val sensorID: String = "",
    val sensorImage:String = "",
    val sensorL: String = "",
    val sensorM: String = "",
    val sensorName: String = "",
    val sensorNote: String = "",
    val sensorQ: String = "0",
    val sensorStatus: String = "",
    val sensorT: String = "",
    val sensorUnbindTime: String = ""
)
