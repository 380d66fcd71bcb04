/*
 * Shows one row per ProfileCommentMessageBean: a 200x200 head image, the sender name, the comment
 * text passed through GlobalValues.unicode2String, the creation time formatted into a string
 * resource, and optionally the first picture of the post. A tap on the row goes to the registered
 * ItemClickCallBack with its position and is ignored while no callback has been set.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.ProfileCommentMessageBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper
import kotlinx.android.synthetic.main.item_profile_reply_message.view.*
import java.util.ArrayList

class ProfileReplyMessageAdapter(val context: Context,val list:ArrayList<ProfileCommentMessageBean>):BaseRcAdapter() {
    override fun getItemLayoutId(): Int {
      return R.layout.item_profile_reply_message
    }

    private lateinit var itemClickCallBack:ItemClickCallBack
    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack){
      this.itemClickCallBack = itemClickCallBack
    }

    override fun ItemCount(): Int {
      return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val itemView = holder!!.itemView!!
        val item = list[position]
        val llItem = itemView.llItem!!
        val ivHead = itemView.ivHead!!
        val tvName = itemView.tvName!!
        val tvContent = itemView.tvContent!!
        val tvTime = itemView.tvTime!!
        val ivPic = itemView.ivPic!!
        val url = "http://app.images.example/image.aspx?id=${item.head_image_id}&width=200&height=200"
        ImageLoadHelper.init().with(context).loadToImage(url,ivHead)
        tvName.text = item.name
        // comment must be non-null here, because the !! throws while the row is being bound.
        tvContent.text = GlobalValues.unicode2String(item.comment!!)
        // createtime is inserted into the apply_my_flower_show resource by String.format, so that
        // resource's placeholder decides how the time appears.
        tvTime.text = String.format(context.getString(R.string.apply_my_flower_show),item.createtime)
        // Only the first entry of realPostImage is shown, at 300x300; with null or empty the
        // ImageView is cleared here, so a recycled row does not keep the previous row's picture.
        if(item.realPostImage!=null && !item.realPostImage!!.isEmpty()){
          val postImgUrl = "http://app.images.example/image.aspx?id="+item.realPostImage!![0]+"&width=300&height=300"
          ImageLoadHelper.init().with(context).loadToImage(postImgUrl,ivPic)
        } else {
          ivPic.setImageDrawable(null)
        }
        // Only the row container gets a listener; the head image and the post picture have no
        // listener of their own.
        llItem.setOnClickListener {
            if(::itemClickCallBack.isInitialized){
              itemClickCallBack!!.onClick(it,position)
            }
        }
    }
}
