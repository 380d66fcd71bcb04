// Placeholder (not the app's code) for ChooseSexDialog, a dialog of the [profile] part, which is not in
// the build yet: the constellation test ([articles]) opens it, so it must exist for that to compile. It
// shows an empty dialog and keeps the callback. When [profile] brings the real file into the build, it
// deletes this file.
package com.example.bottomnavigation.function.dialog

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View

class ChooseSexDialog : DialogFragment() {
    private var onCallBack: OnCallBack? = null

    companion object {
        fun getDialog(defaultSex: Int? = null): ChooseSexDialog = ChooseSexDialog()
    }

    fun setOnCallBack(onCallBack: OnCallBack): ChooseSexDialog {
        this.onCallBack = onCallBack
        return this
    }

    fun show(manager: FragmentManager?): ChooseSexDialog {
        manager?.let { show(it, "ChooseSexDialog") }
        return this
    }

    interface OnCallBack {
        fun onCallBack(view: View?, sex: Int)
    }
}
