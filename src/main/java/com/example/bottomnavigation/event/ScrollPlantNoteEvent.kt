package com.example.bottomnavigation.event

/**
 * 植物笔记是否滑动
 */
class ScrollPlantNoteEvent
