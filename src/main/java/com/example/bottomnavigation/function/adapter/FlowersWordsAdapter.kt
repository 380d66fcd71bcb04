/*
 * Binds flower-word entries into a list that looks endless: it reports Int.MAX_VALUE rows whenever
 * there is data and maps each row back onto the data with a modulo. Each bind gives the row random
 * side margins, a rounded left-to-right gradient background picked by row position, a 50x50
 * thumbnail from a sized image URL, the plant name and the talk text converted from HTML. A click
 * passes the data index to the callback. It is only sent once setOnclickCallBack has been called.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerWordBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ColorUtil
import com.example.bottomnavigation.utils.DensityUtils
import com.example.bottomnavigation.utils.ImageLoadHelper

class FlowersWordsAdapter(val context: Context, val list: List<FlowerWordBean>) :
    BaseRcAdapter() {
    lateinit var itemClickCallBack: ItemClickCallBack
    fun setOnclickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    // Effectively endless list: positions wrap around the data
    override fun ItemCount(): Int {
        return if (list.size > 0) Int.MAX_VALUE else 0
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val view = holder!!.itemView
        // list.size is never zero here, because ItemCount returns 0 for an empty list; with 3
        // entries, row 7 maps to entry 1.
        val dataPos = position % list.size
        val dataBean = list[dataPos]
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // Margins are drawn again on every bind, so a recycled row can shift sideways when it is
        // rebound.
        layoutParams.setMargins(getRandomPx(), 0, getRandomPx(), 0)
        // Colours are keyed by the row position, not the data index, so the same entry can get
        // different colours as it repeats.
        val colors =
            intArrayOf(Color.parseColor(ColorUtil.getStartColor(position)), Color.parseColor(ColorUtil.getEndColor(position)))
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        // Gives a 200 px radius, enough to round the ends of a pill-shaped row.
        gradientDrawable.cornerRadius = 100 * 2f
        val llItem: LinearLayout = view.findViewById(R.id.llItem)
        llItem.background = gradientDrawable


        // Reuses the item view's params object, now carrying the random margins, as the layout
        // params of llItem.
        llItem.layoutParams = layoutParams
        val ivPicture: ImageView = view.findViewById(R.id.ivPicture)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvContent: TextView = view.findViewById(R.id.tvContent)

        val maxWidth = 50
        val url = "http://app.plants.example/image.aspx?id=${dataBean.plant_image_id}&width=$maxWidth&height=$maxWidth"
        ImageLoadHelper.init().with(context).loadToImage(url, ivPicture)
        tvName.text = dataBean.plant_name
        // talk must be non-null, or binding this row throws.
        tvContent.text = GlobalValues.htmlToString3(dataBean.talk!!)
        llItem.setOnClickListener {
            // Without this check, a click before a callback is set would throw
            // UninitializedPropertyAccessException.
            if (this::itemClickCallBack.isInitialized)
                itemClickCallBack.onClick(it, dataPos)
        }
    }

    fun getRandomPx(): Int {
        // Inclusive range, so each margin is 50 to 100 dp, converted to pixels for this context.
        val dp = (50..100).random()
        return DensityUtils.dpToPx(context, dp)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flower_words
    }
}
