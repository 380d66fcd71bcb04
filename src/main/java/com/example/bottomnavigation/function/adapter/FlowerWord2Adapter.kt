/*
 * Binds FlowerWordBean items into rows of the item_flower_word_2 layout, where each row shows one
 * remote picture. ItemCount follows the list size. ItemAction takes the bean at the position and
 * either loads its picture through ImageLoadHelper or hides the image view. It then routes taps on
 * the picture to the optional callback, which setOnItemClickCallBack supplies.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerWordBean
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper

class FlowerWord2Adapter(val context: Context, val list: MutableList<FlowerWordBean>) : BaseRcAdapter() {

    /**
     * Left unset until setOnItemClickCallBack runs, so every use checks isInitialized first and
     * taps before that are dropped.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setOnItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView

        val bean = list[position]
        //第一张图
        val firstImage = itemView.findViewById<ImageView>(R.id.ivPicture)
        if (bean.plant_image_id != null) {
            firstImage.visibility = View.VISIBLE
            //在线图片
            val data = "http://app.image-server.example/image.aspx?id=${list[position].plant_image_id}&width=300&height=300"
            ImageLoadHelper.init().with(context).loadToImage(data, firstImage)
        } else {
            // INVISIBLE, not GONE, so rows without a picture keep the image slot's space and the
            // same size as rows that have one.
            firstImage.visibility = View.INVISIBLE
        }
        // Set whether or not the picture is shown, and reports the position captured when this row
        // was bound.
        firstImage.setOnClickListener { if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, position) }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flower_word_2
    }
}
