/*
 * Inflates a layout of nested LinearLayouts and collects every RoundImageView in it depth-first.
 * It then sizes those views as squares from the screen width: the first is large and the rest are
 * one column wide. setImageData loads one image per id into the tiles in order and wires each
 * tile's click to the optional callback with its index. The bottom row is shown only when there
 * are more than three ids.
 */
package com.example.bottomnavigation.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import com.example.bottomnavigation.R
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper

import java.util.ArrayList

/**
 * 显示“种植地”图片列表自定义控件
 */
class FlowerbedImagesView : LinearLayout {

    /**
     * Clicks that arrive before setItemClickCallBack is called are ignored through the
     * isInitialized check.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack
    private val llBottomImages: LinearLayout
    /**
     * Filled once in the constructor in layout order, so index i here matches data index i in
     * setImageData.
     */
    private val imageViewList = ArrayList<RoundImageView>()

    private val mImageWidth1: Float
    private val mImageWidth2: Float

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_flowerbed_picture_view, this)
        llBottomImages = findViewById(R.id.llBottomImages)
        // This must run after inflation and before resetImageSize, which sizes only what this list
        // holds.
        traverseParent(this)

        var wm = context.getApplicationContext()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics);
        // 42 dp is reserved for spacing. On a 1080 px screen with density 3, columnWidth = (1080 -
        // 126) / 3 = 318 px.
        var columnWidth = ((outMetrics.widthPixels) - 42 * outMetrics.density) / 3 //每列宽度
        // The large tile spans the remaining width plus 4 dp, which is 954 - 318 + 12 = 648 px in
        // the example above.
        mImageWidth1 = ((outMetrics.widthPixels) - 42 * outMetrics.density) - columnWidth + 4 * outMetrics.density
        mImageWidth2 = columnWidth
        resetImageSize()
    }

    /**
     * Recurses only into LinearLayout children, so a RoundImageView inside another ViewGroup type
     * is not collected.
     */
    private fun traverseParent(parent: LinearLayout) {
        var count = parent.childCount
        for (i in 0 until count) {
            var child = parent.getChildAt(i)
            if (child is LinearLayout) {
                traverseParent(child);
            } else if (child is RoundImageView)
                imageViewList.add(child)
        }
    }

    /**
     * 重定义图片大小，主要控制第一个显示的大图
     */
    private fun resetImageSize() {
        if (imageViewList.size == 0)
            return
        var count = imageViewList.size
        for (i in 0 until count) {
            var ivImg = imageViewList[i]
            var params = ivImg.getLayoutParams()
            // Only index 0 gets the large square size, and every other tile gets the column width.
            if (i == 0) {
                params.width = mImageWidth1!!.toInt()
                params.height = mImageWidth1!!.toInt()
            } else {
                params.width = mImageWidth2!!.toInt()
                params.height = mImageWidth2!!.toInt()
            }
            ivImg.setLayoutParams(params)
        }
    }

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack;
    }

    fun setImageData(data: List<String>) {
        var count = data.size
        // The bottom row is visible only for 4 or more ids.
        if (count > 3) {
            llBottomImages.visibility = View.VISIBLE
        } else {
            llBottomImages.visibility = View.GONE
        }
        if (imageViewList.size == 0) {
            Log.e("FlowerbedImagesView", "未读取到组件");
            return
        }
        // Expects no more ids than collected views, since get(i) uses the data position. Tiles
        // past the data count keep their previous image and listener.
        for (i in 0 until count) {
            var imageview = imageViewList.get(i)
            var imgurl =
                "http://images.example/image.aspx?id=" + data.get(i) + "&width=500&height=500"
            ImageLoadHelper.init().with(context).loadToImage(imgurl, imageview)
            // The listener captures i, so the callback receives the tile's data index.
            imageview.setOnClickListener {
                if (this::itemClickCallBack.isInitialized)
                    itemClickCallBack.onClick(it, i)
            }
        }
    }
}
