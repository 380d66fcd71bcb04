package com.example.bottomnavigation.utils

/**
 * Maps an index cyclically onto four colors, where each start color is opaque and its end color is
 * the same RGB at zero alpha. For example, index 5 uses slot 1 (5 % 4); a negative index is out of
 * range.
 */
object ColorUtil {
    private val startColorList = listOf(
        "#FF4497FF",
        "#FFFFBD2D",
        "#FFFF8DA7",
        "#FF997DFF"
    )
    private val endColorList = listOf(
        "#004497FF",
        "#00FFBD2D",
        "#00FF8DA7",
        "#00997DFF"
    )

    fun getStartColor(index: Int) = startColorList[index % startColorList.size]
    fun getEndColor(index: Int) = endColorList[index % endColorList.size]
}
