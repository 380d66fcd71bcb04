/*
 * Handles the dialog's 确认 click: passes field index 9 of the adapter's cached row fields, plus the
 * row position, to RecommendFragment.delAItemOfPlantList.
 */
package com.example.bottomnavigation.function.main

import android.view.View

internal class RecommendDeleteConfirmListener(private val parent: RecommendItemDeleteClickListener) :
    View.OnClickListener
{
    override fun onClick(v: View?) {
        val fr = RecommendFragment()
        fr.delAItemOfPlantList(parent.adapter.s[9],parent.position)
    }
}
