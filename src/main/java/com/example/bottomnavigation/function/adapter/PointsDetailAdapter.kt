/*
 * Binds PointsDetailBean entries to rows of item_points_detail, each showing a 100x100 image
 * requested with the bean's id, plus its name and marks. The row count comes straight from
 * list.size, and setOnclickCallBack stores a callback in the public itemClickCallBack field.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.PointsDetailBean
import com.example.bottomnavigation.listener.ItemClickCallBack

class PointsDetailAdapter(val context: Context, val list: List<PointsDetailBean>): BaseRcAdapter() {

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView
        // While position stays below list.size, as ItemCount implies, the remainder is position
        // itself. For example, position 3 with 5 items gives 3.
        val pos = position % list.size
        val bean = list[pos]

        val llItemPointsDetail = itemView.findViewById<LinearLayout>(R.id.item_points_gift_list)
        val ivItemPointsImageType = itemView.findViewById<ImageView>(R.id.iv_image_type)
        val tvOperDate = itemView.findViewById<TextView>(R.id.tv_oper_date)
        val tvMarks = itemView.findViewById<TextView>(R.id.tv_marks)

        val url = "http://img.example/image.aspx?id=${bean.id}&width=100&height=100"

        Glide.with(context)
            .load(url)
            .into(ivItemPointsImageType)

        tvOperDate.text = bean.name
        tvMarks.text = bean.marks
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_points_detail
    }

    lateinit var itemClickCallBack: ItemClickCallBack

    fun setOnclickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

}
