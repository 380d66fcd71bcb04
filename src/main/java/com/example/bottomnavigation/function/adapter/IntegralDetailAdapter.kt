/*
 * Binds point records one-to-one into rows showing an icon, name, time and points. The record's
 * type string is converted to an int and matched against the companion's codes 1 to 8 to pick an
 * icon. An unknown code falls back to the daily check-in icon. The icon is loaded through
 * ImageLoadHelper from a drawable resource id rather than a URL.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.PointRecordBean
import com.example.bottomnavigation.utils.ImageLoadHelper

import java.util.ArrayList

class IntegralDetailAdapter(val context: Context, val list: ArrayList<PointRecordBean.ListBean>) :
    BaseRcAdapter() {

    override fun ItemCount(): Int {
        return list.size
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val view = holder!!.itemView
        val bean = list[position]

        val ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val tvPoint: TextView = view.findViewById(R.id.tvPoint)

        // type must be non-null and numeric, or binding throws; for example, "3" gives the plant
        // notes icon, and "9" gives the default check-in icon.
        val imageResId = when (bean.type!!.toInt()) {
            Daily_Check_In -> R.drawable.icon_me_dailysignin
            Post -> R.drawable.icon_me_post
            Plant_Note -> R.drawable.icon_me_plantnotes
            Share_Plant_Note -> R.drawable.icon_me_notesharing
            Point_Draw -> R.drawable.icon_me_pointslottery
            Redeem -> R.drawable.icon_me_pointsexchange
            InviteFriend -> R.drawable.icon_me_invitefriends
            Game -> R.drawable.icon_me_games
            else -> R.drawable.icon_me_dailysignin
        }
        ImageLoadHelper.init().with(context).loadToImage(imageResId, ivIcon)

        tvName.text = bean.name
        tvTime.text = bean.createtime
        // Points are shown exactly as the server string gives them, with no formatting.
        tvPoint.text = bean.point
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_integral_detail
    }

    /**
     * Record type codes matched in ItemAction; each code has its own icon.
     */
    companion object {
        val Daily_Check_In = 1//每日签到
        val Post = 2//发帖
        val Plant_Note = 3//养花笔记
        val Share_Plant_Note = 4//分享养花笔记
        val Point_Draw = 5//幸运积分抽奖
        val Redeem = 6//积分兑换
        val InviteFriend = 7//邀请好友
        val Game = 8//游戏
    }

}
