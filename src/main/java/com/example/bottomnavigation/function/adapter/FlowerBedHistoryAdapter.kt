/*
 * Shows search-history strings as rows, one per list entry, with the text in tvHistory and a
 * delete icon beside it. Taps on the text and on the icon both go to the same ItemClickCallBack
 * with the row position, so the receiver tells them apart by the view it gets. The callback is
 * optional: until setOnItemClickCallBack is called, taps do nothing.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.listener.ItemClickCallBack

class FlowerBedHistoryAdapter(val context: Context, val list: MutableList<String>) : BaseRcAdapter() {

    lateinit var itemClickCallBack: ItemClickCallBack

    public fun setOnItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flower_bed_search_history
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        // Throws if the holder is null; the view lookups below need its itemView.
        val item = holder!!.itemView
        val tvHistory = item.findViewById<TextView>(R.id.tvHistory)
        val btnDelete = item.findViewById<ImageView>(R.id.btnDelete)
        tvHistory.text = list[position]
        btnDelete.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }
        tvHistory.setOnClickListener{
            if (this::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }
    }

}
