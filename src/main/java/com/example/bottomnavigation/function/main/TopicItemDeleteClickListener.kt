/*
 * Handles a row's delete click. It calls the adapter's item-click listener with the position and
 * caches the row's split fields on the adapter. It then shows a dialog whose 确认 button gets a
 * TopicDeleteConfirmListener, which reads the adapter and position back from this object.
 */
package com.example.bottomnavigation.function.main

import android.view.View
import com.autopicture.gui.CPDialog
import com.example.bottomnavigation.extension.GlobalValues.Companion.ITEM_SEP

internal class TopicItemDeleteClickListener(val adapter:TopicFragment.KotlinRecycleAdapter, val position: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        // The !! throws if the adapter has no item-click listener set, so the dialog is never
        // shown in that case.
        var listener = adapter.itemClickListener!!
        listener.onItemClickListener(position)
        // Caches the row's ITEM_SEP-separated fields on the adapter for the confirm button to read.
        adapter.s= adapter.list!![position].split(ITEM_SEP).toMutableList()
        val dialog =  CPDialog(adapter.context)
        dialog.setMessage("确定删除该条帖子吗?")
        // Its 确认 listener takes s[9], so the row must split into at least ten fields.
        dialog.setCancelable(false)
        dialog.setPositiveButton("取消", null)
        dialog.setNegativeButton("确认",
            TopicDeleteConfirmListener(this)
        ).show()
    }
}
