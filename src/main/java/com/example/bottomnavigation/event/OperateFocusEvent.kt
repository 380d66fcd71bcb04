package com.example.bottomnavigation.event

/**
 * 关注用户
 */
class OperateFocusEvent(val focusUserId: String? = null)
