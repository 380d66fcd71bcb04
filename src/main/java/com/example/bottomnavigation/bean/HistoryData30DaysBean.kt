/*
 * Groups thirty days of sensor history into four series; each temperature point carries two
 * values, and each light, moisture and fertilizer point carries one.
 */
package com.example.bottomnavigation.bean

// 传感器历史30日数据
class HistoryData30DaysBean(
    var temperature: List<TDataFormat>,    // 最近30天信息
    var light: List<LMDataFormat>,
    var moisture: List<LMDataFormat>,
    var fertilizer: List<LMDataFormat>,
) {

    class TDataFormat(
        var time: String,
        var data: String,
        var data2: String,
    )

    class LMDataFormat(
        var time: String,
        var data: String,
    )
}
