/*
 * Callback reporting a click on a view together with its item position.
 */
package com.example.bottomnavigation.listener

import android.view.View

interface ItemClickCallBack {
    fun onClick(view: View, position: Int)
}
