package com.example.bottomnavigation.event

/**
 * 重新请求用户和网关是否匹配
 */
class IsUserIdAndGatewayMatchedEvent
