/*
 * Binds PointsGiftListBean entries to rows of item_points_gift_list, each showing a 100x100 image
 * by imageId, the name, the description, the current points, an optional original price and a
 * redeem button. The button's label, background and click handler all depend on status. Taps are
 * passed with the row index to the callback stored by setOnclickCallBack, which is read only at
 * tap time, so it can be set after the list is shown.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.PointsGiftListBean
import com.example.bottomnavigation.listener.ItemClickCallBack

class PointsGiftListAdapter(val context: Context, val list: List<PointsGiftListBean>): BaseRcAdapter() {

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView
        // Since ItemCount returns list.size, realPosition equals position whenever position is
        // below list.size. It is also the index passed back on a redeem tap.
        val realPosition = position % list.size
        val bean = list[realPosition]

        val llItemPointsGiftList = itemView.findViewById<LinearLayout>(R.id.item_points_gift_list)
        val ivImage = itemView.findViewById<ImageView>(R.id.iv_image)
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        val tvDescription = itemView.findViewById<TextView>(R.id.tv_description)
        val tvPoints = itemView.findViewById<TextView>(R.id.tv_points)
        val tvOriginalPoints = itemView.findViewById<TextView>(R.id.tv_original_points)
        val lineOriginalPoints = itemView.findViewById<LinearLayout>(R.id.line_original_points)
        val tvGetGiftByPoints = itemView.findViewById<TextView>(R.id.tv_get_gift_by_points)

        val url = "http://img.example/image.aspx?id=${bean.imageId}&width=100&height=100"

        Glide.with(context)
            .load(url)
            .into(ivImage)

        tvName.text = bean.name
        tvDescription.text = bean.description
        tvPoints.text = bean.point
        // The two values are compared as text, not as numbers. When they differ, say point "80"
        // and point_ori "100", the original price with a fixed suffix and its line are shown.
        // Otherwise both go INVISIBLE but keep their space.
        if (bean.point != bean.point_ori) {
            tvOriginalPoints.text = bean.point_ori + "积分"
            tvOriginalPoints.visibility = View.VISIBLE
            lineOriginalPoints.visibility = View.VISIBLE
        } else {
            tvOriginalPoints.visibility = View.INVISIBLE
            lineOriginalPoints.visibility = View.INVISIBLE
        }
        // Only status "1" makes the button redeemable. Any other value, null included, shows the
        // sold-out label and the gray background.
        if (bean.status == "1") {
            tvGetGiftByPoints.text = "兑换"
            tvGetGiftByPoints.background = context.resources.getDrawable(R.drawable.btnview_shape_gift_list)
            // This listener is cleared in the sold-out branch, so a recycled view keeps no
            // click handler from an earlier redeemable item.
            tvGetGiftByPoints.setOnClickListener {
                if (this::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(it, realPosition)
                }
            }
        } else {
            tvGetGiftByPoints.text = "抢光了"
            tvGetGiftByPoints.background = context.resources.getDrawable(R.drawable.btnview_shape_gift_list_gray)
            tvGetGiftByPoints.setOnClickListener(null)
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_points_gift_list
    }

    lateinit var itemClickCallBack: ItemClickCallBack

    fun setOnclickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

}
