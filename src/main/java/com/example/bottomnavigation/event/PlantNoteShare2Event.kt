package com.example.bottomnavigation.event

/**
 * 分享植物笔记给好友成功后
 */
class PlantNoteShare2Event
