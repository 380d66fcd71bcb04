package com.example.bottomnavigation.utils

/** The same rounded image view under the name the utils callers import; layouts name view.RoundImageView. */
typealias RoundImageView = com.example.bottomnavigation.view.RoundImageView
