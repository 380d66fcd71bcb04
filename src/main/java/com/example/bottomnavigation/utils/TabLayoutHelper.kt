/*
 * Finds the title TextView of a SlidingTabLayout tab by reading the layout's private
 * mTabsContainer field through reflection and looking up tv_tab_title in the chosen child. Both
 * methods throw if that field is absent or inaccessible.
 */
package com.example.bottomnavigation.utils

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.bottomnavigation.R
import com.flyco.tablayout.SlidingTabLayout
import java.lang.reflect.Field

object TabLayoutHelper {

    fun getLastTab(tabLayout: SlidingTabLayout, tabCount: Int): TextView? {
        val field: Field = tabLayout.javaClass.getDeclaredField("mTabsContainer")
        field.isAccessible = true
        val mTabsContainer = field.get(tabLayout) as LinearLayout
        // There is no bounds check here, so tabCount must be at least 1; for example, tabCount 3
        // reads child 2.
        val view: View = mTabsContainer.getChildAt(tabCount - 1)
        return view.findViewById(R.id.tv_tab_title)
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun getTab(tabLayout: SlidingTabLayout, position: Int, tabCount: Int): TextView? {
        // A position outside 0 until tabCount returns null after logging, before any reflection
        // takes place.
        if (position >= tabCount || position < 0) {
            Log.e("TabLayoutHelper", "index out of bounds")
            return null
        }
        val field: Field = tabLayout.javaClass.getDeclaredField("mTabsContainer")
        field.isAccessible = true
        val mTabsContainer = field.get(tabLayout) as LinearLayout
        val view: View = mTabsContainer.getChildAt(position)
        return view.findViewById(R.id.tv_tab_title)
    }
}
