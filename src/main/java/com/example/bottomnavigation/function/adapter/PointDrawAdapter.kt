/*
 * Lays out the cells of a prize-draw grid from PriceListBean entries, sizing each cell, picking
 * its icon and marking one cell as the current one. currentPosition starts at 0, so the first cell
 * shows the win background until setPosition moves it. setPosition then rebinds every row, so the
 * cell that was marked before returns to the unchecked background.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.DrawPrizeBean
import com.example.bottomnavigation.utils.DensityUtils
import com.example.bottomnavigation.utils.ImageLoadHelper

import java.util.ArrayList

class PointDrawAdapter(val context: Context, val list: ArrayList<DrawPrizeBean.PriceListBean>): BaseRcAdapter() {
    private var currentPosition: Int = 0

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val bean = list[position]
        val itemView = holder!!.itemView
        val tvPointDrawItem = itemView.findViewById<TextView>(R.id.tv_point_draw_item)
        val llPointDrawItem = itemView.findViewById<LinearLayout>(R.id.llPointDrawItem)
        val imgPointDrawItem = itemView.findViewById<ImageView>(R.id.img_point_draw_item)

        tvPointDrawItem.text = bean.name

        // every fourth cell is wider than the rest
        var param = llPointDrawItem.layoutParams
        // For example, position 8 gives 8 % 4 = 0 and a width of 80dp, while position 9 gives
        // 70dp.
        if ((position % 4) == 0) param.width = DensityUtils.dpToPx(context, 80)
        else param.width = DensityUtils.dpToPx(context, 70)
        llPointDrawItem.layoutParams = param

        // url holds either a drawable resource id or a URL string. For type "1" the coin icon is
        // used when point is above zero, otherwise the thanks icon. For a type other than "1" or
        // "2" it stays null and no image load is started.
        var url: Any? = null

        when (bean.type) {
            "1" -> if (bean.point!!.toInt() > 0) url = R.drawable.icon_me_goldcoin_nosignin else url = R.drawable.icon_me_thanks
            "2" -> url = "http://img.example/image.aspx?id=${bean.image_id}&width=100&height=100"
        }
        if (null != url) {
            ImageLoadHelper.init().with(context).loadToImage(url, imgPointDrawItem)
        }
        if (currentPosition == position) {
            llPointDrawItem.setBackgroundResource(R.drawable.icon_me_gift_win)
        } else {
            llPointDrawItem.setBackgroundResource(R.drawable.icon_me_gift_unchecked)
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_points_draw
    }

    fun setPosition(pos: Int) {
        currentPosition = pos
        notifyDataSetChanged()
    }
}
