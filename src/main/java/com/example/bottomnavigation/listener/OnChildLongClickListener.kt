/*
 * Callback for a long press on an item, giving its position and view.
 */
package com.example.bottomnavigation.listener

import android.view.View

interface OnChildLongClickListener {
    fun onItemLongClick(position: Int, view : View)

}
