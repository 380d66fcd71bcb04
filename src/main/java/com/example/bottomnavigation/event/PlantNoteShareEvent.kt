package com.example.bottomnavigation.event

/**
 * 分享植物笔记成功后
 */
class PlantNoteShareEvent
