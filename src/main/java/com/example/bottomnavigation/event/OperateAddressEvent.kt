package com.example.bottomnavigation.event

/**
 * 添加收货地址成功/编辑收货地址成功/删除收货地址成功后的事件
 */
class OperateAddressEvent
