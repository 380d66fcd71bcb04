/*
 * A ViewPager whose swiping can be switched off: while canNotScroll is true, both touch hooks
 * return false, so drags neither turn pages nor get taken from child views.
 */
package com.example.bottomnavigation.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

open class NoScrollViewPager : ViewPager {

    /**
     * Starts true, so paging by touch stays off until a caller sets this to false.
     */
    var canNotScroll = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context) : this(context, null)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (canNotScroll)
            false
        else
            super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (canNotScroll)
            false
        else
            super.onInterceptTouchEvent(ev)
    }
}
