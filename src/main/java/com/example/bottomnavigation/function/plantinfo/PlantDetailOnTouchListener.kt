/*
 * Keeps a touched view's ancestors from taking over its gesture while the finger is down or
 * moving, and lets them intercept again once it lifts.
 */
package com.example.bottomnavigation.function.plantinfo

import android.view.MotionEvent
import android.view.View

object PlantDetailOnTouchListener : View.OnTouchListener {
    //按下和移动时禁止父布局拦截触摸事件，抬起时恢复
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when {
            event.action == MotionEvent.ACTION_DOWN -> {
                view.parent.requestDisallowInterceptTouchEvent(true)
            }
            event.action == MotionEvent.ACTION_MOVE -> {
                view.parent.requestDisallowInterceptTouchEvent(true)
            }
            event.action == MotionEvent.ACTION_UP -> {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles it itself.
        return false
    }
}
