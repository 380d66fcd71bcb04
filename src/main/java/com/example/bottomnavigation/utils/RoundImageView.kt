package com.example.bottomnavigation.utils

/** The same rounded image view under the name the utils callers import. */
typealias RoundImageView = com.example.bottomnavigation.view.RoundImageView
