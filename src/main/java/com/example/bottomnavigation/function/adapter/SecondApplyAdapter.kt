/*
 * Binds each FlowerbedPostCommentBean in the list to an item_second_comment row showing avatar,
 * name, creation time, decoded content, an optional "@name" reply target and a delete button.
 * ItemCount, getItemLayoutId and ItemAction override BaseRcAdapter hooks, and ItemAction looks up
 * the row's views again on every bind. Taps on the reply, delete and avatar views all go to one
 * optional ItemClickCallBack, set through setItemClickCallBack, with the row position. Taps made
 * before a callback is set are ignored.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerbedPostCommentBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper

class SecondApplyAdapter(val context: Context, val list: MutableList<FlowerbedPostCommentBean>) : BaseRcAdapter() {
    override fun ItemCount(): Int = list.size
    /**
     * Has no initial value; every listener below checks isInitialized, so an unset callback turns
     * taps into no-ops instead of throwing.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack
    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }
    override fun getItemLayoutId(): Int = R.layout.item_second_comment

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val view = holder!!.itemView
        val bean = list[position]
        val ivAvatar = view.findViewById<ImageView>(R.id.iv_Avatar)
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val tvApply = view.findViewById<TextView>(R.id.tvApply)
        val tvApplyName = view.findViewById<TextView>(R.id.tvApplyName)
        val tvCreateTime = view.findViewById<TextView>(R.id.tvCreateTime)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val btnDelete = view.findViewById<TextView>(R.id.btnDelete)
        val btnSendFirstComment = view.findViewById<ImageView>(R.id.btnSendSecondComment)

        // TextUtils.equals also counts two nulls as equal, so delete shows when both user_id and
        // userLoginId are null.
        if (TextUtils.equals(bean.user_id, GlobalValues.userLoginId)) {
            btnDelete.visibility = View.VISIBLE
        } else {
            btnDelete.visibility = View.GONE
        }

        // The reply marker and the name are shown or hidden together; a null or empty reply name
        // hides both.
        if (!bean.getReplay_user_name2().isNullOrEmpty()) {
            tvApply.visibility = View.VISIBLE
            tvApplyName.visibility = View.VISIBLE
            tvApplyName.text = "@${bean.getReplay_user_name2()}"
        } else {
            tvApply.visibility = View.GONE
            tvApplyName.visibility = View.GONE
        }
        // bean.icon goes in as the id query value with a fixed 200 by 200 size.
        val url = "http://images.example/image.aspx?id=${bean.icon}&width=200&height=200"
        ImageLoadHelper.init().with(context).loadToImage(url, ivAvatar)
        tvName.text = bean.name
        tvCreateTime.text = bean.createtime
        // content is asserted non-null, so a bean without content throws NullPointerException
        // here; otherwise unicode2String decodes it before display.
        tvContent.text = GlobalValues.unicode2String(bean.content!!)
        // All three listeners pass the same bind-time position, so the callback tells them apart
        // only by the view it receives.
        btnSendFirstComment.setOnClickListener {
            if (::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, position)
        }
        btnDelete.setOnClickListener {
            if (::itemClickCallBack.isInitialized) itemClickCallBack.onClick(it, position)
        }
        ivAvatar.setOnClickListener {
            if (::itemClickCallBack.isInitialized) {
                itemClickCallBack.onClick(it, position)
            }
        }

    }
}
