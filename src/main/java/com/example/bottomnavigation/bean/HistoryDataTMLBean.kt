package com.example.bottomnavigation.bean

// 温度湿度光照历史格式
class HistoryDataTMLBean(
    var time: String,
    var t: String,
    var t2: String,
    var m: String,
    var l: String,
    var f: String,
)
