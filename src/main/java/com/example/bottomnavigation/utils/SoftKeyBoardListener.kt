/*
 * Splits KeyboardChangeListener's single callback into separate show and hide calls; a hide always
 * passes height 0.
 */
package com.example.bottomnavigation.utils

import android.app.Activity

/** Tells when the soft keyboard of an activity's window shows and hides. */
object SoftKeyBoardListener {
    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
        // Each call builds its own KeyboardChangeListener, which stays registered on the
        // activity's window through its own init.
        KeyboardChangeListener(activity).setKeyBoardListener(object : KeyboardChangeListener.KeyBoardListener {
            override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
                if (isShow) listener.keyBoardShow(keyboardHeight) else listener.keyBoardHide(keyboardHeight)
            }
        })
    }
}
