/*
 * Binds each like entry of a post to a row showing the liker's avatar and name, and forwards row
 * taps to an optional click callback. ItemCount and ItemAction supply the list size and the
 * per-row binding to BaseRcAdapter. The callback is attached later through setItemClickCallback
 * and may never be set.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerbedPostLikeBean
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper

class FlowerbedPostDetailLikeAdapter(val context: Context, val list: List<FlowerbedPostLikeBean>) : BaseRcAdapter() {

    /**
     * Stays uninitialized until setItemClickCallback runs; the click handler checks isInitialized
     * first, so taps before then are ignored instead of throwing.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack

    override fun getItemLayoutId(): Int {
        return R.layout.item_flowerbed_post_detail_like
    }

    fun setItemClickCallback(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val item = list[position]
        holder!!.itemView.run {
            val llItem = findViewById<LinearLayout>(R.id.llItem)
            val ivHead = findViewById<ImageView>(R.id.ivHead)
            val tvName = findViewById<TextView>(R.id.tvName)

            // The liker's icon id is requested at 200 by 200.
            val str = "http://app.backend.example/image.aspx?id=" + item.icon + "&width=200&height=200"
            ImageLoadHelper.init().with(context).loadToImage(str, ivHead)
            tvName.text = item.name

            // The listener captures the position it was bound with and passes it to onClick along
            // with the tapped view.
            llItem.setOnClickListener {
                if (this@FlowerbedPostDetailLikeAdapter::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(it, position)
                }
            }
        }
    }

}
