package com.example.bottomnavigation.event

/**
 * 花园相关的Event
 */
class ScrollFlowerGalleryEvent
