/*
 * Binds a list of FlowerbedPostBean posts into rows inflated from item_huawen2, with an optional
 * header view shown above them at position 0. Whether headerView has been initialized decides the
 * row count, which row is the header, and the shift from adapter position to list index. Each
 * bound row loads a round user icon with Glide and the first post image through ImageLoadHelper.
 * Taps on six areas of a row go to itemClickCallBack with the list index. The overrides ItemCount
 * and ItemAction supply the count and the binding to BaseRcAdapter.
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

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerbedPostBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper

class FlowerbedPostHuawenAdapter(val context: Context, val list: List<FlowerbedPostBean>) : BaseRcAdapter() {
    /**
     * Only setHeader sets this, but the adapter's own methods test headerView's initialization
     * instead.
     */
    var hasHeader = false
        private set
    private val TAG = "FlowerbedPostAdapter2"
    /**
     * Item view types are otherwise row positions, which are 0 or more, so -1 cannot clash with
     * them.
     */
    private val ITEM_HEAD = -1
    private lateinit var headerView: View
    /**
     * Until this is set, every click listener checks isInitialized and ignores taps.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    /**
     * Once set, the header cannot be removed, and the count grows by one.
     */
    fun setHeader(view: View) {
        this.headerView = view
        hasHeader = true
    }

    override fun ItemCount(): Int {
        // For example, five posts with a header give six rows.
        return if (this::headerView.isInitialized) list.size + 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each non-header row reports its own position as its type, so no two rows share a type.
        return if (this::headerView.isInitialized && position == 0) ITEM_HEAD else position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        // The header row reuses the single headerView instance, and every other type inflates a
        // fresh row layout.
        if (viewType == ITEM_HEAD && this::headerView.isInitialized) return BaseRcHolder(headerView)
        val from = LayoutInflater.from(parent.context)
        val v = from.inflate(getItemLayoutId(), parent, false)
        return BaseRcHolder(v)
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        if (getItemViewType(position) == ITEM_HEAD) return
        // With a header, list positions are shifted by one
        val data = if (this::headerView.isInitialized) { position - 1 } else position
        // With a header, adapter position 3 maps to list[2]. Without one, it maps to list[3].
        val item = list[data]
        val userName = holder?.itemView?.findViewById<TextView>(R.id.tv_huawen_user_name)!!
        val signature = holder.itemView.findViewById<TextView>(R.id.tv_huawen_signature)!!
        val contentText = holder.itemView.findViewById<TextView>(R.id.tv_huawen_text)!!
        val commentCount = holder.itemView.findViewById<TextView>(R.id.tv_huawen_comment_count)!!
        val praiseCount = holder.itemView.findViewById<TextView>(R.id.tv_huawen_praise_count)!!
        val visitCount = holder.itemView.findViewById<TextView>(R.id.tv_visit_count)!!
        val praise = holder.itemView.findViewById<ImageView>(R.id.iv_huawen_praise)!!
        val usrIcon = holder.itemView.findViewById<ImageView>(R.id.img_user_head_image)!!
        val contentImg = holder.itemView.findViewById<ImageView>(R.id.iv_id11)!!
        val lineImage = holder.itemView.findViewById<LinearLayout>(R.id.line_huawen_image)!!
        val lineFuction = holder.itemView.findViewById<LinearLayout>(R.id.line_three_function)
        val lineComentory= holder.itemView.findViewById<LinearLayout>(R.id.line_write_comment)
        // Each listener passes the tapped view and the list index, not the adapter position, so
        // the callback can tell areas apart by view id.
        lineImage.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, data)
        }
        lineFuction.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, data)
        }
        contentText.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, data)
        }
        usrIcon.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, data)
        }
        userName.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, data)
        }
        lineComentory.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, data)
        }
        try {
            // A signature built from the current time gives each bind a new cache key, so the icon
            // is fetched again instead of coming from Glide's cache.
            val options = RequestOptions()
                .signature(ObjectKey(System.currentTimeMillis()))
                .circleCrop()
            val iconUrl = "http://app.demo-host.example/image.aspx?id=${item.userIcon}&width=50&height=50"
            Glide.with(context).load(iconUrl)
                .apply(options)
                .into(usrIcon)
            userName.text = GlobalValues.showFixedText2(item.userName!!,8)
            // HTML is converted first, and Unicode escapes are decoded from the result.
            contentText.text = GlobalValues.unicode2String(
                GlobalValues.htmlToString3(item.postTextContent!!))

            visitCount.text = item.visitCount
            commentCount.text = item.commentCount
            praiseCount.text = item.praiseCount
            setPostImages(holder.itemView, item)
            // Only the string "1" shows the red heart. Any other value, including null, shows the
            // grey one.
            when (item.bIsPraised) {
                "1" -> {
                    praise.setImageResource(R.drawable.btn_forum_heartpraise_red_question)
                }
                else -> {
                    praise.setImageResource(R.drawable.btn_forum_heartpraise_grey_question)
                }
            }
        } catch (e: Exception) {
            // Any failure here, such as a null field hit by !!, stops the rest of the binding.
            // Views set before it keep their new values, and later views keep whatever they held
            // before.
            Log.e(TAG, "ItemAction: ${e.printStackTrace()}")
        }
    }

    private fun setPostImages(view: View, item: FlowerbedPostBean) {
        val contentImg = view.findViewById<ImageView>(R.id.iv_id11)!!
        val lineImage = view.findViewById<LinearLayout>(R.id.line_huawen_image)!!
        val imgStr = item.postImage!!
        // Two characters or fewer leaves nothing between the delimiters, so the image area is
        // hidden and realPostImage is left unchanged.
        if (imgStr.length <= 2) {
            lineImage.visibility = View.GONE
            return
        }
        // Strip the enclosing delimiters, then split the comma-separated image ids
        val reStr = imgStr.substring(1, imgStr.length - 1)
        // For example, "[a,b]" becomes "a,b" and then the list ["a","b"]. Only the first id is
        // loaded below.
        val imgs = reStr.split(",")
        // split always returns at least one element, so only more than nine ids skip this block,
        // which leaves the area's visibility as it was.
        if (imgs.size in 1..9) {
            lineImage.visibility = View.VISIBLE
           val url = "http://app.demo-host.example/image.aspx?id=${imgs[0]}" +
                                "&width=500&" +
                                "height=500"
            ImageLoadHelper.init()
                        .with(context)
                        .loadToImage(url,
                            contentImg)
        }
        // The full split list is stored on the bean, even when there are more than nine ids.
        item.realPostImage = imgs
    }

    override fun getItemLayoutId(): Int {
        // ItemAction looks up its views by id in this layout.
        return R.layout.item_huawen2
    }
}
