package com.example.bottomnavigation.bean

/**
 * "checkInDate":"04",
 * "isCheckIn":"1"
 */
class CheckInRecordBean2(
	var checkInDate:String,
	var isCheckIn:String
)
