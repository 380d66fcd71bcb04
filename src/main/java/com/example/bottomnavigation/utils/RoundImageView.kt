package com.example.bottomnavigation.utils

import android.content.Context
import android.util.AttributeSet

/** The same rounded image view under the name the utils callers import (layouts may name either). */
class RoundImageView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    com.example.bottomnavigation.view.RoundImageView(context, attrs)
