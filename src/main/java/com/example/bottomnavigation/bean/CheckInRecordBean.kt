package com.example.bottomnavigation.bean

/**
 * 获取每日签到点数接口
 * {"code":0,"msg":"获取成功","data":{"dateToday":"2019-12-11","minPoint":"1","maxPoint":"2","level":"1","continueDay":"1","headImageId":"JNU0i91575967461879ac6482853","point":"11","todaySigned":"1"}}
 */
class CheckInRecordBean(
    var point:String,
    var dateToday:String,
    var maxPoint:String,
    var level:String,
    var continueDay:String,
    var headImageId:String,
    var minPoint:String,
    var todaySigned:String,
    var pointHistory:String
)
