/*
 * Binds each PrizeBean in the list to one row of the item_my_prize layout, filling in the name,
 * the date, a 200x200 image requested by image_id, a status badge and a shipping line. ItemCount
 * and getItemLayoutId give the base adapter the row count and the layout to use, and ItemAction
 * fills one row for a given position. Row taps go to the callback stored by
 * setOnChildClickListener, which is read only when a tap happens, so it can be set before or after
 * binding.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.PrizeBean
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper

import java.util.ArrayList

class MyPrizeAdapter(val context: Context, val list: ArrayList<PrizeBean>) : BaseRcAdapter() {

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val bean = list[position]
        val itemView = holder!!.itemView
        val llItem = itemView.findViewById<LinearLayout>(R.id.llItem)
        val ivPrizeAvatara = itemView.findViewById<ImageView>(R.id.iv_prize_avatara)
        val tvPrizeName = itemView.findViewById<TextView>(R.id.tv_prize_name)
        val tvPrizeDate = itemView.findViewById<TextView>(R.id.tv_prize_date)
        val btnStatus = itemView.findViewById<TextView>(R.id.btnStatus)
        val tvExpress = itemView.findViewById<TextView>(R.id.tvExpress)


        tvPrizeName.text = bean.goodsName
        val url = "http://img.example/image.aspx?id=${bean.image_id}&width=200&height=200"
        ImageLoadHelper.init().with(context).loadToImage(url, ivPrizeAvatara)
        tvPrizeDate.text = bean.createtime
        var status = ""
        // Status "1" hides the shipping line with INVISIBLE, so its space stays reserved. Any
        // other status, including null or an unknown value, shows it.
        if (TextUtils.equals(bean.status, "1")) {
            tvExpress.visibility = View.INVISIBLE
        } else {
            tvExpress.visibility = View.VISIBLE
            // With a tracking number, the express_information format string gets the company and
            // then the number as its two arguments. With an empty or null number, the fixed
            // no-information text is shown instead.
            if (!TextUtils.isEmpty(bean.express_number)) {
                val str =  context.getString(R.string.express_information)
                tvExpress.text = String.format(str, bean.express_company, bean.express_number )
            } else  {
                tvExpress.text = context.getString(R.string.no_express_information)
            }
        }
        // Each known status sets the badge background, label and text color together. An unknown
        // status only blanks the label and leaves the background and color as the view already had
        // them.
        when (bean.status) {
            "1" -> {
                btnStatus.background = ContextCompat.getDrawable(context, R.drawable.shape_product_unreceived )
                status = context.getString(R.string.unreceived)
                btnStatus.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            "2" ->{
                btnStatus.background = ContextCompat.getDrawable(context, R.drawable.shape_product_unsend )
                status = context.getString(R.string.unsend)
                btnStatus.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            "3" ->{
                btnStatus.background = ContextCompat.getDrawable(context, R.drawable.shape_product_sent )
                status = context.getString(R.string.sent)
                btnStatus.setTextColor(ContextCompat.getColor(context, R.color.black_33))
            }
            else -> {
                status = ""
            }
        }
        btnStatus.text = status
        llItem.setOnClickListener {
            // The isInitialized check lets a row be tapped before setOnChildClickListener is
            // called without throwing, and such taps are ignored.
            if (this::onChildClickListener.isInitialized) {
                onChildClickListener.onClick(it, position)
            }
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_my_prize

    }

    private lateinit var onChildClickListener: ItemClickCallBack

    fun setOnChildClickListener(onChildClickListener: ItemClickCallBack) {
        this.onChildClickListener = onChildClickListener
    }

}
