/*
 * Shows a row of small avatars from a list of image ids. Every avatar after the first is shifted
 * toward its start so that it overlaps the one before it.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.utils.DensityUtils
import com.example.bottomnavigation.utils.ImageLoadHelper

class FlowerbedPostHeaderAdapter(val context: Context, val list: List<String>) : BaseRcAdapter() {


    override fun getItemLayoutId(): Int {
        return R.layout.item_flowerbed_post_header
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        holder!!.itemView.run {
            val ivHead = findViewById<ImageView>(R.id.ivHead)
            val flItem = findViewById<FrameLayout>(R.id.flItem)

            // The first item keeps its margin. For every other item, the start margin is set to
            // the negative of DensityUtils.dpToPx for 12, and those params are applied to the item
            // view.
            if (position != 0) {
                val params: ViewGroup.MarginLayoutParams = flItem.layoutParams as ViewGroup.MarginLayoutParams
                params.setMarginStart(-DensityUtils.dpToPx(context, 12))
                layoutParams = params
            }

            // Each id is requested at 50 by 50, smaller than the size the other post adapters ask
            // for.
            val str = "http://app.backend.example/image.aspx?id=" + list[position] + "&width=50&height=50"
            ImageLoadHelper.init().with(context).loadToImage(str, ivHead)
        }
    }
}
