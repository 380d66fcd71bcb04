/*
 * Binds each chat message into item_chat. The row's gravity puts the user's own messages (userId
 * equal to GlobalValues.userLoginId) at the end and others at the start. The header shows name and
 * time, and Glide loads the head picture and any message picture from the image server. The type
 * field picks the picture branch or the text branch, and each branch hides the other's view,
 * because a recycled row keeps the previous message's visibility.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.ChatItemBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.AddFlowerChatParam
import com.example.bottomnavigation.utils.RoundImageView

/**
 * The messages of a grower group: sender, time, and either the text (sent as \u escapes) or the
 * picture (the stored upload, by its image id). The user's own messages sit on the right. A tap
 * on a picture reports its position.
 */
class ChatAdapter(val context: Context, val list: MutableList<ChatItemBean>, val callback: ItemClickCallBack) : BaseRcAdapter() {

    override fun getItemLayoutId(): Int {
        return R.layout.item_chat
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val item = holder!!.itemView
        val bean = list[position]
        val mine = bean.userId == GlobalValues.userLoginId
        item.findViewById<LinearLayout>(R.id.llChatItem).gravity = if (mine) Gravity.END else Gravity.START
        // A missing name or time shows as empty, with two spaces between them, e.g. "Grower
        // 10:05".
        item.findViewById<TextView>(R.id.tvChatName).text = "${bean.userName ?: ""}  ${bean.createtime ?: ""}"
        // The head picture is asked for at 50 by 50, a size passed to the server as query
        // parameters.
        Glide.with(context).load("http://app.gallery.example/image.aspx?id=${bean.headImageId}&width=50&height=50")
            .into(item.findViewById<RoundImageView>(R.id.ivChatHead))
        val tvMessage = item.findViewById<TextView>(R.id.tvChatMessage)
        val ivPicture = item.findViewById<ImageView>(R.id.ivChatPicture)
        // The type is compared as text with AddFlowerChatParam.Picture's toString. Any other
        // value, null included, is shown as text.
        if (bean.type == AddFlowerChatParam.Picture.toString()) {
            tvMessage.visibility = View.GONE
            ivPicture.visibility = View.VISIBLE
            Glide.with(context).load("http://app.gallery.example/image.aspx?id=${bean.imageId}").into(ivPicture)
            // adapterPosition is read at tap time, so the reported index follows later list
            // changes, unlike the bind-time position.
            ivPicture.setOnClickListener { callback.onClick(it, holder.adapterPosition) }
        } else {
            ivPicture.visibility = View.GONE
            tvMessage.visibility = View.VISIBLE
            // The message is stored as escapes and decoded here. A null message shows empty.
            tvMessage.text = GlobalValues.unicode2String(bean.message ?: "")
        }
    }
}
