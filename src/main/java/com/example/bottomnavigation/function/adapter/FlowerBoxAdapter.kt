/*
 * Shows flower boxes as rows, one per GwInfoBean, with a name, the status text, an online or
 * offline icon and a shared marker. Each bind sets the icon and the marker visibility in both
 * branches, so a row's look depends only on the current item. A tap anywhere on layFlowerBox
 * passes the view and position to ItemClickCallBack, and is ignored until setOnItemClickCallBack
 * has been called.
 */
package com.example.bottomnavigation.function.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.GwInfoBean
import com.example.bottomnavigation.function.profile.MyDeviceAct
import com.example.bottomnavigation.listener.ItemClickCallBack

import org.jetbrains.anko.imageResource

class FlowerBoxAdapter(val list: MutableList<GwInfoBean>) : BaseRcAdapter() {

    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setOnItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_flower_box
    }

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val item = holder!!.itemView
        val gwInfoBean = list[position]
        // The context comes from the row view, since this adapter takes none in its constructor.
        val context = holder.itemView.context
        val layFlowerBox = item.findViewById<LinearLayout>(R.id.layFlowerBox)
        val tvFlowerBoxName = item.findViewById<TextView>(R.id.tvFlowerBoxName)
        val tvFlowerBoxStatus = item.findViewById<TextView>(R.id.tvFlowerBoxStatus)
        val viewFlowerBoxStatus = item.findViewById<ImageView>(R.id.viewFlowerBoxStatus)
        val llShareStatus = item.findViewById<LinearLayout>(R.id.llShareStatus)
        // A null gwName throws here; an empty one falls back to gwHardwareId.
        tvFlowerBoxName.text = if (gwInfoBean.gwName!!.isEmpty()) gwInfoBean.gwHardwareId else gwInfoBean.gwName
        tvFlowerBoxStatus.text = gwInfoBean.gwStatus
        // Any status other than STATUS_ONLINE, null included, gets the red offline icon.
        if (gwInfoBean.gwStatus == MyDeviceAct.STATUS_ONLINE) {
            viewFlowerBoxStatus.imageResource = R.drawable.icon_me_devicehuahe_online_green
        } else {
            viewFlowerBoxStatus.imageResource = R.drawable.icon_me_devicehuahe_offline_red
        }
        // TextUtils.equals tolerates null, so a missing share value hides the marker like any
        // value other than "1".
        if (TextUtils.equals(gwInfoBean.share, "1")) {
            llShareStatus.visibility = View.VISIBLE
        } else {
            llShareStatus.visibility = View.GONE
        }
        layFlowerBox.run {
            setOnClickListener {
                if (this@FlowerBoxAdapter::itemClickCallBack.isInitialized) {
                    itemClickCallBack.onClick(view = it, position = position)
                }
            }
        }
    }

}
