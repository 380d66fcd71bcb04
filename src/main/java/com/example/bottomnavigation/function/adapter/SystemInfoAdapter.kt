/*
 * Binds SystemInfoBean entries to item_profile_info rows that show title, creation time and
 * content. A tap on the row container goes to an optional ItemClickCallBack, set through
 * setOnclickCallBack, with the item's list index. The callback field is public lateinit and is
 * checked before use, so taps made before it is set are dropped.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.SystemInfoBean
import com.example.bottomnavigation.listener.ItemClickCallBack

class SystemInfoAdapter(val context: Context, val list: MutableList<SystemInfoBean>) : BaseRcAdapter() {
    override fun ItemCount(): Int =list.size
    lateinit var itemClickCallBack:ItemClickCallBack
    fun setOnclickCallBack(itemClickCallBack: ItemClickCallBack){
        this.itemClickCallBack=itemClickCallBack
    }
    override fun getItemLayoutId(): Int= R.layout.item_profile_info

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val view = holder!!.itemView
        // Positions below list.size are unchanged and larger ones wrap, e.g. 7 with 5 items gives
        // 2; this wrapped index is the one passed to the callback.
        val itemPosition=position%list.size
        val bean=list[itemPosition]
        val system_info=view.findViewById<LinearLayout>(R.id.item_system_info)
        val ivInfo=view.findViewById<ImageView>(R.id.iv_info_image)
        val tvTitle=view.findViewById<TextView>(R.id.tv_info_title)
        val tvTime=view.findViewById<TextView>(R.id.tv_info_time)
        val tvContent=view.findViewById<TextView>(R.id.tv_info_content)
        tvTitle.text=bean.title
        tvTime.text=bean.createtime
        tvContent.text=bean.content
        system_info.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Needs the this@SystemInfoAdapter label because inside the anonymous listener
                // plain this is the listener.
                if(this@SystemInfoAdapter::itemClickCallBack.isInitialized) itemClickCallBack.onClick(view,itemPosition)
            }
        })

    }
}
