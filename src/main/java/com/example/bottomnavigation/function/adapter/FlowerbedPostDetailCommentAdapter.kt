/*
 * Binds the comments on a flowerbed post's detail page. Each row shows an avatar, a name, a time,
 * decoded content and an optional preview of one reply. The delete button appears only on comments
 * whose user_id matches GlobalValues.userLoginId. Five views send taps to the same callback with
 * the clicked view and the row position: the row, delete, comment, all-replies and avatar. The
 * receiver must therefore tell them apart by the view it gets.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerbedPostCommentBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper

class FlowerbedPostDetailCommentAdapter(val context: Context, val list: MutableList<FlowerbedPostCommentBean>) :
    BaseRcAdapter() {

    /**
     * Optional; each listener checks isInitialized, so taps before setItemClickCallBack are
     * ignored.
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
        val bean = list[position]

        val itemCardView = itemView.findViewById<LinearLayout>(R.id.llItem)
        val imageView = itemView.findViewById<ImageView>(R.id.ivUserHead)
        //用户昵称
        val userName = itemView.findViewById<TextView>(R.id.tvUserName)
        //发言时间
        val userCreateTime = itemView.findViewById<TextView>(R.id.tvTime)
        //评论内容
        val commentContent = itemView.findViewById<TextView>(R.id.tvCommentContent)
        //删除按钮
        val btnDelete = itemView.findViewById<TextView>(R.id.btnDelete)
        //二级留言内容
        val llSecondComment = itemView.findViewById<LinearLayout>(R.id.llSecondComment)
        val tvSecondComment = itemView.findViewById<TextView>(R.id.tvSecondComment)
        // Despite the ll prefix, this is a TextView holding the all-replies label.
        val llAllApplies = itemView.findViewById<TextView>(R.id.btnAllApplies)
        //评论按钮
        val btnComment = itemView.findViewById<ImageView>(R.id.btnComment)

        // TextUtils.equals also treats two nulls as equal. In that case the delete button would
        // show.
        if (TextUtils.equals(bean.user_id, GlobalValues.userLoginId)) {
            btnDelete.visibility = View.VISIBLE
        } else {
            btnDelete.visibility = View.GONE
        }

        //头像icon
        val icon = bean.icon
        // The avatar is requested at 50 by 50 using the bean's icon id.
        val imagePath = "http://app.image-server.example/image.aspx?id=${icon}&width=50&height=50"
        ImageLoadHelper.init().with(context).loadToImage(imagePath, imageView)
        userName.text = bean.name
        userCreateTime.text = bean.createtime
        // 二级留言
        if (!TextUtils.isEmpty(bean.reply_comment)) {
            llSecondComment.visibility = View.VISIBLE
            val replyCommentStr = bean.reply_comment!!
            val htmlStr3 = GlobalValues.htmlToString3(replyCommentStr)
            val replyStr = GlobalValues.unicode2String(htmlStr3)
            // Unlike the comment list adapter, this uses a plain ASCII colon with no bold name.
            // The reply is decoded in the same two steps as the main content.
            tvSecondComment.text = bean.reply_user_name + ":" + replyStr
            // reply_count is formatted into the all_applies string resource.
            llAllApplies.text =
                String.format(context.getString(R.string.all_applies), bean.reply_count)
        } else {
            llSecondComment.visibility = View.GONE
        }
        //评论内容
        val string3 = GlobalValues.htmlToString3(bean.content!!)
        val content = GlobalValues.unicode2String(string3)
        commentContent.text = content

        // Each listener captures the position from this bind and passes it unchanged.
        itemCardView.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(
                it,
                position
            )
        }
        btnDelete.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(
                it,
                position
            )
        }
        btnComment.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(
                it,
                position
            )
        }
        llAllApplies.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(
                it,
                position
            )
        }
        imageView.setOnClickListener {
            if (this::itemClickCallBack.isInitialized) itemClickCallBack.onClick(
                it,
                position
            )
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flowerbed_post_detail_comment
    }

}
