/*
 * Binds each check-in record to a row. The row shows a date label and a background and coin icon
 * chosen by the check-in flag, and the last position gets the 100-coin icon instead. It overrides
 * ItemCount, getItemLayoutId and ItemAction of BaseRcAdapter. Row taps go to the callback passed
 * to setOnclickCallBack, and taps made before that call do nothing.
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
import com.example.bottomnavigation.bean.CheckInRecordBean2
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.listener.ItemClickCallBack

class CheckInRecordAdapter(val context: Context, val list: List<CheckInRecordBean2>) : BaseRcAdapter() {


    override fun ItemCount(): Int {
        return list.size
    }

    /**
     * Left uninitialised until setOnclickCallBack runs, which is why the click handler checks
     * isInitialized before using it.
     */
    lateinit var itemClickCallBack: ItemClickCallBack

    fun setOnclickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }


    /**
     * 在日期前处理
     * 1.处理今天
     * 2.处理明天
     */
    private fun handleDay(str: String): String {
        val secondDay = str
        // The date string matches only if it equals these values exactly; offset 0 gives today and
        // offset 1 gives tomorrow.
        val curDay = GlobalValues.getCurMonthDay(0)
        val nextDay = GlobalValues.getCurMonthDay(1)

        return if (curDay == str) {
            "今日"
        } else if (nextDay == str) {
            "明日"
        } else {
            secondDay
        }
    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val view = holder!!.itemView
        // Folds the position into the list range, so with 7 records position 9 binds index 2.
        val realPosition = position % list.size
        val bean = list[realPosition]
        val line = view.findViewById<LinearLayout>(R.id.item_line_check_in_record)
        val imgGold = view.findViewById<ImageView>(R.id.img_gold)
        val tvDate = view.findViewById<TextView>(R.id.tv_date)
        tvDate.text = handleDay(bean.checkInDate)
        // Only the exact string "1" counts as checked in; any other value takes the not-signed-in
        // branch.
        if (bean.isCheckIn == "1") {
            line.setBackgroundResource(R.drawable.btnview_shape_check_in_bkg_ok)
            imgGold.setImageResource(R.drawable.icon_me_10goldcoin_signedin3x)
        } else {       //未签到
            line.setBackgroundResource(R.drawable.btnview_shape_check_in_bkg_not)
            imgGold.setImageResource(R.drawable.icon_me_goldcoin_nosignin)
            tvDate.setTextColor(context.resources.getColor(R.color.black_3F_70))
        }

        //进行100金币的签到处理
        if (position + 1 == list.size) {
            imgGold.setImageResource(R.drawable.icon_me_100goldcoin_nosignin3x)
        }

        line.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (this@CheckInRecordAdapter::itemClickCallBack.isInitialized) {
                    // Passes realPosition, so the callback gets an index into list.
                    itemClickCallBack.onClick(view, realPosition)
                }
            }

        })

    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_check_in_record
    }

}
