/*
 * Click callback that reports the clicked view along with a first and a second position index.
 */
package com.example.bottomnavigation.listener

import android.view.View

interface SecondItemClickCallBack {
    fun secondItemClickCallBack(view: View,
                                firstPostion: Int,
                                secondPosition: Int)
}
