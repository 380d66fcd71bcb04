// Placeholder (not the app's code) for ChooseBirthdayDialog, a missing dialog the [profile] part writes:
// the constellation test ([articles]) opens it, so it must exist for that to compile. It shows an empty
// dialog and keeps the callback. When [profile] adds the real class to the build, it deletes this file.
package com.example.bottomnavigation.function.dialog

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View

class ChooseBirthdayDialog : DialogFragment() {
    private var onCallBack: OnCallBack? = null

    companion object {
        val dialogFrag: ChooseBirthdayDialog get() = ChooseBirthdayDialog()
    }

    fun setOnCallBack(onCallBack: OnCallBack): ChooseBirthdayDialog {
        this.onCallBack = onCallBack
        return this
    }

    fun show(manager: FragmentManager?): ChooseBirthdayDialog {
        manager?.let { show(it, "ChooseBirthdayDialog") }
        return this
    }

    interface OnCallBack {
        fun onCallBack(view: View?, year: String, month: String, day: String)
    }
}
