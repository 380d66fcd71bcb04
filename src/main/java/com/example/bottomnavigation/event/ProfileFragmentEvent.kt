package com.example.bottomnavigation.event

/**
 *  function:个人模块相关Event
 */
class ProfileFragmentEvent(var type: Int = -1)
