/*
 * Adds to TabLayout a list of strings, dataList, that callers fill; nothing here ties it to the
 * tabs.
 */
package com.example.bottomnavigation.view

import android.content.Context
import android.support.design.widget.TabLayout
import android.util.AttributeSet

/** A tab bar that keeps the titles of its tabs. */
class MyTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {
    var dataList: ArrayList<String> = ArrayList()
}
