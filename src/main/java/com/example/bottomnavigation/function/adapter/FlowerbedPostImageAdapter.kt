/*
 * Sizes and loads a post's images, choosing each cell's size from the total image count and from
 * widthType, which selects list-item or post-detail sizing. The constructor measures the screen
 * once and stores pixel sizes for the one-image, two-image, four-image and other-count cases.
 * ItemAction then picks one of those sizes by list.size for every cell, loads the image and passes
 * taps to an optional callback.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.DensityUtils
import com.example.bottomnavigation.utils.ImageLoadHelper

/**
 * 帖子图片 Adapter
 * @param widthType 宽度类型 1:列表 Item 显示  2:帖子详情显示
 */
class FlowerbedPostImageAdapter(val context: Context, val list: List<String>, val widthType: Int = POTST_LIST) : BaseRcAdapter() {

    /**
     * These are the values for widthType; any value other than POTST_LIST gets detail sizing.
     */
    companion object {
        val POTST_LIST = 1
        val POTST_DETAIL = 2
    }

    private lateinit var itemClickCallBack: ItemClickCallBack
    /**
     * Cell sizes in pixels for a post with one, two, four, or any other number of images, filled
     * once in init and then only read.
     */
    private var mImageWidth1 = 0
    private var mImageWidth2 = 0
    private var mImageWidth4 = 0
    private var mImageWidth3 = 0

    init {
        val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        // The screen width in pixels minus 42 times the density. For example, at 1080px wide and
        // density 3 this is 1080 - 126 = 954, which gives 477 for halves and 318 for thirds.
        val imageWidth = (outMetrics.widthPixels - 42*outMetrics.density)
        if (widthType == POTST_LIST) {
            mImageWidth1 = DensityUtils.dpToPx(context, 200)
            mImageWidth2 = DensityUtils.dpToPx(context, 112)
            mImageWidth4 = DensityUtils.dpToPx(context, 112)
        } else {
            mImageWidth1 = imageWidth.toInt()
            mImageWidth2 = (imageWidth/2).toInt()
            mImageWidth4 = DensityUtils.dpToPx(context, 112)
        }
        mImageWidth3 = (imageWidth/3).toInt()
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flowerbed_post_image
    }

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val size = list.size
        holder!!.itemView.run {
            val ivPostImage = findViewById<ImageView>(R.id.ivPostImage)
            val params: ViewGroup.LayoutParams = ivPostImage.layoutParams

            // A single image is square. Two images are half-width squares in detail mode, or full
            // width at mImageWidth2 high in list mode. Counts of 3, and of 5 or more, fall to
            // else: full width, with a height of a third of imageWidth, for example 318px in the
            // 954px case.
            when(size) {
                1 -> {
                    params.width = mImageWidth1
                    params.height = mImageWidth1
                }
                2 -> {
                    params.height = mImageWidth2
                    params.width = if (widthType == POTST_LIST) {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    } else {
                        mImageWidth2
                    }
                }
                4 -> {
                    params.height = mImageWidth4
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                else -> {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = mImageWidth3
                }
            }
            ivPostImage.setLayoutParams(params)

            // Every image is requested at 500 by 500, whatever cell size was chosen above.
            val str = "http://app.backend.example/image.aspx?id=" + list[position] + "&width=500&height=500"
            ImageLoadHelper.init().with(context).loadToImage(str, ivPostImage)

            // Tapping passes the view and its bound position to the callback, or does nothing if
            // setItemClickCallBack was never called.
            ivPostImage.setOnClickListener {
                if (this@FlowerbedPostImageAdapter::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(it, position)
                }
            }
        }

    }

}
