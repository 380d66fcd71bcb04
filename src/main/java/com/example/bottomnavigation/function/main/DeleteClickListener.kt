/*
 * Reacts to a tap on a list row's delete control: notifies the adapter's item listener, splits
 * that row's entry on "+", and shows a non-cancelable confirmation dialog.
 */
package com.example.bottomnavigation.function.main

import android.view.View
import com.autopicture.gui.CPDialog

internal class DeleteClickListener(private val adapter: HuaxiuFragment.KotlinRecycleAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.itemClickListener!!.onItemClickListener(position)
        adapter.s = adapter.list!![position].split("+") as MutableList<String>
        val dialog = CPDialog(adapter.context)
        dialog.setMessage("确定删除该条帖子吗?")
        dialog.setCancelable(false)
        // The positive button cancels; the negative button confirms the deletion
        dialog.setPositiveButton("取消", null)
        // Confirming passes field 9 of the split entry and the row position to
        // delAItemOfPlantList.
        dialog.setNegativeButton("确认", View.OnClickListener { v -> HuaxiuFragment().delAItemOfPlantList(adapter.s.get(9), position) }).show()
    }
}
