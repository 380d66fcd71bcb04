/*
 * Binds a list of post beans to rows of a RecyclerView, with an optional header view placed at
 * adapter position 0. Item count, view type and view-holder creation all test whether the header
 * was set, and binding shifts the adapter position down by one so it indexes the bean list. Each
 * bound row shows decoded post text, a day and month taken from the creation time, and up to four
 * image tiles with a total count. Taps on the text or the image area are forwarded to an optional
 * callback with the list index, not the adapter position.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerbedPostBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper

class DynamicAndQestionAdapter : BaseRcAdapter {

    /**
     * Tag for the error logged when the image count has no matching layout.
     */
    private val TAG = "DynamicAndQestionAdapter"
    val context: Context
    val list: List<FlowerbedPostBean>
    /**
     * Becomes true only through setHeader; the other methods check whether headerView is
     * initialized instead, and both change together.
     */
    var hasHeader: Boolean
        private set

    constructor(context: Context, list: List<FlowerbedPostBean>) : super() {
        this.context = context
        this.list = list
        hasHeader = false
    }

    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    private lateinit var headerView: View
    /**
     * Non-header rows use their position as view type, which is never negative, so -1 cannot
     * collide with a data row.
     */
    private val ITEM_HEAD = -1

    fun setHeader(view: View) {
        this.headerView = view
        hasHeader = true
    }

    /**
     * With a header, 3 beans give 4 rows.
     */
    override fun ItemCount(): Int {
        return if (this::headerView.isInitialized) {
            list.size + 1
        } else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (this::headerView.isInitialized && position == 0) {
            ITEM_HEAD
        } else position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        // Every header holder wraps the same headerView instance passed to setHeader.
        if (viewType == ITEM_HEAD && this::headerView.isInitialized)
            return BaseRcHolder(headerView)
        val view = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false)
        return BaseRcHolder(view)
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        // The header row has no bean, so nothing is bound to it.
        if (getItemViewType(position) == ITEM_HEAD) {
            return
        }
        var position = position

        // the header occupies adapter position 0
        if (this::headerView.isInitialized) {
            position--
        }
        // After the shift, adapter position 1 maps to list index 0.
        val bean = list[position]
        val itemView = holder!!.itemView
        val tv_post_content = itemView.findViewById<TextView>(R.id.tv_post_content)
        val ll_menu = itemView.findViewById<LinearLayout>(R.id.line_images)

        // A val copy of the list index, captured by both click listeners below.
        val realPosition = position

        tv_post_content.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clicks before setItemClickCallBack is called are ignored.
                if (this@DynamicAndQestionAdapter::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(v!!, realPosition)
                }
            }
        })

        ll_menu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (this@DynamicAndQestionAdapter::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(v!!, realPosition)
                }
            }
        })
        // Any exception here, such as a null postTextContent, is printed and skips the date and
        // image binding for this row.
        try {
            val  postTextContent=bean.postTextContent!!
            // The text goes through htmlToString3 and then unicode2String before being shown.
            val hmlToString3: String = GlobalValues.htmlToString3(postTextContent)
            tv_post_content.text = GlobalValues.unicode2String(hmlToString3)

            setMonthAndDay(itemView, bean)
            setPostImages(itemView, bean)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_dynamic2
    }

    /**
     * Takes the part before the first space and splits it on slashes, so an input like "yyyy/MM/dd
     * hh:mm" shows "dd" as the day and "MM" plus the month suffix.
     */
    private fun setMonthAndDay(itemView: View, item: FlowerbedPostBean) {
        val tv_date_day: TextView
        val tv_date_month: TextView
        tv_date_day = itemView.findViewById<TextView>(R.id.tv_date_day)
        tv_date_month = itemView.findViewById<TextView>(R.id.tv_date_month)

        try {
            val createPostTime = item.createPostTime
            // A null or empty time returns without touching the text views, so they keep whatever
            // they showed before.
            if (createPostTime == null || createPostTime.isEmpty()) return

            // date part is expected as year/month/day
            val split = createPostTime.split(" ")
            if(!split.isEmpty()){
                val split1 = split[0].split("/")
                if(!split1.isEmpty()){

                    // Needs at least three slash parts; fewer throw IndexOutOfBoundsException,
                    // which the catch below prints.
                    val day = split1[2]
                    val month = split1[1] + "月"
                    tv_date_day.text = day
                    tv_date_month.text = month
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Turns the bracketed, comma-separated id string in postImage into up to four loaded image
     * tiles, a count label and the parsed id list stored back on the bean.
     */
    private fun setPostImages(view: View, item: FlowerbedPostBean) {
        val tv_pictures: TextView = view.findViewById(R.id.tv_pictures)
        val iv_1_up: ImageView = view.findViewById(R.id.iv_1_up)
        val iv_1_down: ImageView = view.findViewById(R.id.iv_1_down)
        val iv_2_up: ImageView = view.findViewById(R.id.iv_2_up)
        val iv_2_down: ImageView = view.findViewById(R.id.iv_2_down)
        val line_right: LinearLayout = view.findViewById(R.id.line_right)
        val line_images: LinearLayout = view.findViewById(R.id.line_images)

        val postImage = item.postImage
        Log.i("HuawenFragment", "setPostImages: postImage=$postImage")

        // Two characters or fewer, such as "[]", means no images, so the whole image area and
        // count label are hidden.
        if (postImage!!.length <= 2) {
            tv_pictures.visibility = View.GONE
            line_images.visibility = View.GONE
            return
        }

        // strip the surrounding brackets before splitting the image ids
        val postImage_sub = postImage.substring(1, postImage.length - 1)
        // "[a,b,c]" becomes "a,b,c" and then three ids, which selects the three-image case.
        val split = postImage_sub.split(",")

        try {
            line_images.visibility = View.VISIBLE
            tv_pictures.visibility = View.VISIBLE
            var imageUrl: String
            when (split.size) {
                1 -> {
                    imageUrl = "http://img.app.example/image.aspx?id=" + split[0] + "&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(imageUrl, iv_1_up)

                    // Only the single-image case hides the right column.
                    iv_1_up.visibility = View.VISIBLE
                    iv_1_down.visibility = View.GONE
                    line_right.visibility = View.GONE
                }
                2 -> {
                    imageUrl = "http://img.app.example/image.aspx?id=" + split[0] + "&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(imageUrl, iv_1_up)

                    imageUrl = "http://img.app.example/image.aspx?id=" + split[1] + "&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(imageUrl, iv_2_up)

                    iv_1_up.visibility = View.VISIBLE
                    iv_2_up.visibility = View.VISIBLE
                    iv_1_down.visibility = View.GONE
                    iv_2_down.visibility = View.GONE
                }
                3 -> {
                    imageUrl = "http://img.app.example/image.aspx?id=" + split[0] + "&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(imageUrl, iv_1_up)

                    imageUrl = "http://img.app.example/image.aspx?id=" + split[1] + "&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(imageUrl, iv_2_up)

                    imageUrl = "http://img.app.example/image.aspx?id=" + split[2] + "&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(imageUrl, iv_2_down)

                    // Three images leave the lower left tile hidden and fill the right column top
                    // and bottom.
                    iv_1_up.visibility = View.VISIBLE
                    iv_1_down.visibility = View.GONE
                    iv_2_up.visibility = View.VISIBLE
                    iv_2_down.visibility = View.VISIBLE
                }
                in 4..9 -> {
                    imageUrl = "http://img.app.example/image.aspx?id=" + split[0] + "&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(imageUrl, iv_1_up)

                    imageUrl = "http://img.app.example/image.aspx?id=" + split[1] + "&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(imageUrl, iv_1_down)

                    imageUrl = "http://img.app.example/image.aspx?id=" + split[2] + "&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(imageUrl, iv_2_up)

                    imageUrl = "http://img.app.example/image.aspx?id=" + split[3] + "&width=200&height=200"
                    ImageLoadHelper.init().with(context).loadToImage(imageUrl, iv_2_down)

                    iv_1_up.visibility = View.VISIBLE
                    iv_1_down.visibility = View.VISIBLE
                    iv_2_up.visibility = View.VISIBLE
                    iv_2_down.visibility = View.VISIBLE
                }
                else -> {
                    // More than nine ids load no images, yet the count label and realPostImage
                    // below are still set.
                    Log.e(TAG, "setPostImages: the count of images is not correct.")
                }
            }
            // The label shows the full id count, so 6 ids show 6 even though only four tiles are
            // filled.
            tv_pictures.text = "共" + split.size + "张"
            // The parsed ids are kept on the bean for later use by other code.
            item.realPostImage = split
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
