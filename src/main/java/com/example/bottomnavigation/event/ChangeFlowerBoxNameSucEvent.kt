package com.example.bottomnavigation.event

import com.example.bottomnavigation.bean.GwInfoBean

/**
 * 修改网关别名成功的事件
 */
class ChangeFlowerBoxNameSucEvent(val gwInfoBean: GwInfoBean)
