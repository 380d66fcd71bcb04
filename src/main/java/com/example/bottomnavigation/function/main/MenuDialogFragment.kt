/*
 * Shows a delete-post confirmation and reports the choice through an optional listener.
 */
package com.example.bottomnavigation.function.main

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment

/**
 * Asks whether to delete a post; the listener hears true for 确定 and false for 取消.
 */
class MenuDialogFragment : DialogFragment() {

    /**
     * Set before the dialog is shown; when it is null, either button only closes the dialog.
     */
    private var listener: IDialogItemClickListener? = null

    fun setOnDialogItemClickListener(l: IDialogItemClickListener) {
        listener = l
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Built on the host activity; both buttons close the dialog after the listener has been
        // called.
        return AlertDialog.Builder(activity)
            .setMessage("确定删除这条帖子吗？")
            .setPositiveButton("确定") { _, _ -> listener?.onClick(true) }
            .setNegativeButton("取消") { _, _ -> listener?.onClick(false) }
            .create()
    }

    interface IDialogItemClickListener {
        fun onClick(bHasClickOK: Boolean)
    }
}
