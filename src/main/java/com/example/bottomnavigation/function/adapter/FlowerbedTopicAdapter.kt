/*
 * Binds each topic to a row showing its picture, its title wrapped in hash marks and its content
 * text, and forwards row taps to an optional click callback. The callback is attached through
 * setItemClickCallBack after construction; until then, taps do nothing.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerbedTopicBean
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper

class FlowerbedTopicAdapter(val context: Context, val list: List<FlowerbedTopicBean>) : BaseRcAdapter() {

    /**
     * Left uninitialized until setItemClickCallBack runs; the click listener tests isInitialized
     * first, so an unset callback is skipped instead of throwing.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack

    override fun getItemLayoutId(): Int {
        return R.layout.item_flowerbed_topic
    }

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        holder!!.itemView.run {
            val item = list[position]
            val ivPicture = findViewById<ImageView>(R.id.ivPicture)
            val tvTopic = findViewById<TextView>(R.id.tvTopic)
            val tvTopicContent = findViewById<TextView>(R.id.tvTopicContent)
            val llItem = findViewById<LinearLayout>(R.id.llItem)

            // The topic's image id is requested at 200 by 200.
            val str = "http://app.backend.example/image.aspx?id=" + item.image + "&width=200&height=200"
            ImageLoadHelper.init().with(context).loadToImage(str, ivPicture)
            // For example, a title of Spring is displayed as #Spring#.
            tvTopic.setText("#" + item.title + "#")
            tvTopicContent.text = item.content

            // The listener captures the position it was bound with and passes it to onClick with
            // the tapped view.
            llItem.setOnClickListener {
                if (this@FlowerbedTopicAdapter::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(it, position)
                }
            }
        }
    }

}
