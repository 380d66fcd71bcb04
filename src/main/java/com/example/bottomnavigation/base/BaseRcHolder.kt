/*
 * Bare ViewHolder that only keeps the item view, so child views are reached through itemView.
 */
package com.example.bottomnavigation.base

import android.support.v7.widget.RecyclerView
import android.view.View

class BaseRcHolder : RecyclerView.ViewHolder {
    constructor(itemView: View) : super(itemView) {}
}
