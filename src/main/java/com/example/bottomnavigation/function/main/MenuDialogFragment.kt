package com.example.bottomnavigation.function.main

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

/**
 * Asks to confirm deleting a post; the listener learns whether the user confirmed.
 */
class MenuDialogFragment : DialogFragment() {

    interface IDialogItemClickListener {
        fun onClick(bHasClickOK: Boolean)
    }

    private var listener: IDialogItemClickListener? = null

    fun setOnDialogItemClickListener(listener: IDialogItemClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage("确定删除该条帖子吗?")
            .setPositiveButton("确认") { _, _ -> listener?.onClick(true) }
            .setNegativeButton("取消") { _, _ -> listener?.onClick(false) }
            .create()
}
