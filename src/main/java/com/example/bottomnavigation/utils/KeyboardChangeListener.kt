/*
 * Checks every layout pass of an activity's window and reports only changes between the keyboard
 * being shown and hidden. The listener registers itself while it is built, and setKeyBoardListener
 * may be called later; changes before then update showing but reach no one.
 */
package com.example.bottomnavigation.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/** Tells when the soft keyboard of an activity's window shows or hides, and its height. */
class KeyboardChangeListener(activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    private val contentView = activity.window.decorView
    private var listener: KeyBoardListener? = null
    private var showing = false

    interface KeyBoardListener {
        fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int)
    }

    init {
        contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun setKeyBoardListener(listener: KeyBoardListener) {
        this.listener = listener
    }

    override fun onGlobalLayout() {
        val visible = Rect()
        contentView.getWindowVisibleDisplayFrame(visible)
        // Whatever lies below the visible frame counts as keyboard: a 1920 px root with the
        // visible frame ending at 1200 gives 720.
        val height = contentView.rootView.height - visible.bottom
        // A gap taller than a quarter of the root counts as shown, so 720 of 1920 is shown, while
        // a gap under 480 is not.
        val show = height > contentView.rootView.height / 4
        if (show != showing) {
            showing = show
            listener?.onKeyboardChange(show, if (show) height else 0)
        }
    }
}
