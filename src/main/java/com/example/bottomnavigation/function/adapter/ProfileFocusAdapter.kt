/*
 * Shows one row per FocusUserBean with a head image loaded through ImageLoadHelper, the user name,
 * the signature and a follow button whose selected state and label come from bIAmFocused. The
 * whole row and the follow button send their taps to the same ItemClickCallBack with the same row
 * position, so the receiver can tell them apart only by the view it is given. Taps are ignored
 * until setItemClickCallBack has been called.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FocusUserBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper
import kotlinx.android.synthetic.main.item_profile_focus.view.*
import java.util.ArrayList

class ProfileFocusAdapter(val context: Context,val list:ArrayList<FocusUserBean>):BaseRcAdapter(){

    override fun ItemCount(): Int {
      return list.size
    }

    override fun getItemLayoutId(): Int {
      return R.layout.item_profile_focus
    }

    private lateinit var itemClickCallBack:ItemClickCallBack
    fun setItemClickCallBack(itemClickCallBack: ItemClickCallBack){
      this.itemClickCallBack = itemClickCallBack
    }
    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
      val itemView = holder!!.itemView
      val item = list[position]
      val llItem = itemView.llItem
      val img_user_head_image = itemView.img_user_head_image
      val text_user_name = itemView.text_user_name
      val tv_user_signature = itemView.tv_user_signature!!
      val btnFocused = itemView.btnFocused

      // The image id comes from item.bitmap and is requested at 100x100 for the round head image.
      val url = "http://app.images.example/image.aspx?id="+item.bitmap+"&width=100&height=100"
      ImageLoadHelper.init().with(context).loadToImage(url,img_user_head_image)
      text_user_name.text = item.name
      tv_user_signature.text = item.signature
      // Only Unsubscribe marks the button selected, with the add-subscribe label. Mutual_Concern
      // and every other value leave it unselected, and any value other than those two constants
      // falls through to the subscribed label. Every branch sets both isSelected and text, so a
      // recycled row never keeps the previous user's button state.
      if(item.bIAmFocused== GlobalValues.Mutual_Concern) {//相互关注
        btnFocused.isSelected = false
        btnFocused.text = context.getString(R.string.mutual_concern)
      }else if(item.bIAmFocused== GlobalValues.Unsubscribe){
        btnFocused.isSelected = true
        btnFocused.text = context.getString(R.string.add_subscribe)
      }else{
        btnFocused.isSelected = false
        btnFocused.text = context.getString(R.string.subscribed)
      }
      llItem.setOnClickListener {
        if(::itemClickCallBack.isInitialized){
          itemClickCallBack!!.onClick(it,position)
        }
      }
      // The button reports the same position as the row tap; the clicked view passed as it is the
      // button itself rather than llItem, which is how the two taps differ.
      btnFocused.setOnClickListener {
        if(::itemClickCallBack.isInitialized){
          itemClickCallBack!!.onClick(it,position)
        }
      }
    }


}
