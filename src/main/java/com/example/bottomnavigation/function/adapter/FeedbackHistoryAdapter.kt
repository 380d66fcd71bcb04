/*
 * Binds an ArrayList of feedback history beans to item_feedback_history rows, showing each entry's
 * content and creation time. Tapping a row's llItem container forwards the view and its position
 * to an optional ItemClickCallBack, and taps before setItemClickCallBack is called are ignored.
 * The row count is the list size, with no header offset.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FeedbackHistoryBean
import com.example.bottomnavigation.listener.ItemClickCallBack

import java.util.ArrayList

class FeedbackHistoryAdapter : BaseRcAdapter {

    val list: ArrayList<FeedbackHistoryBean>
    val context: Context

    constructor(context: Context, list: ArrayList<FeedbackHistoryBean>) : super() {
        this.context = context
        this.list = list
    }

    /**
     * item 监听器
     */
    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView
        val llItem = itemView.findViewById<LinearLayout>(R.id.llItem)
        val tvContent = itemView.findViewById<TextView>(R.id.tvContent)
        val tvDate = itemView.findViewById<TextView>(R.id.tvDate)

        // Without a header, the adapter position is used directly as the list index.
        val bean = list[position]
        tvContent.text = bean.content
        tvDate.text = bean.createtime

        llItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (this@FeedbackHistoryAdapter::itemClickCallBack.isInitialized) {
                    // The position passed on is the one captured when the row was bound.
                    itemClickCallBack.onClick(v!!, position)
                }
            }

        })
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_feedback_history
    }
}
