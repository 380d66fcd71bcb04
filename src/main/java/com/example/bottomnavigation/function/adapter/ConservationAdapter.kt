/*
 * Renders one row per plant in the care list. Each row shows a remote image, the plant name, a
 * status icon and background, and an action icon and label. The finished or unfinished look comes
 * from the constructor's finishCode, so every row shares it. The action icon and label come from
 * TodayConservationFrag.chosenTab as it stands when the row is bound. Taps on the status icon and
 * on the row both go to the listener from setChildClickListener, and taps before that call are
 * ignored.
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.TodayConservationBean
import com.example.bottomnavigation.function.flowergallery.TodayConservationFrag
import com.example.bottomnavigation.listener.ItemClickCallBack

/**
 * finishCode is fixed when the adapter is built and applies to every row alike.
 */
class ConservationAdapter(
    var context: Context,
    val finishCode: String,
    var list: ArrayList<TodayConservationBean.PlantListBean>
) : BaseRcAdapter() {

    override fun ItemCount(): Int {
        return list.size
    }

    /**
     * Checked with isInitialized in both click handlers, so binding works without a listener set.
     */
    private lateinit var childClickListener: ItemClickCallBack

    fun setChildClickListener(childClickListener: ItemClickCallBack) {
        this.childClickListener = childClickListener
    }


    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        val bean = list?.get(position)
        val containerView = holder!!.itemView
        val rlItem = containerView.findViewById<LinearLayout>(R.id.llItem)
        val ivStatus = containerView.findViewById<ImageView>(R.id.ivStatus)
        val ivWarn = containerView.findViewById<TextView>(R.id.tvWarn)
        val ivFlower = containerView.findViewById<ImageView>(R.id.ivFlower)
        val ivTarget = containerView.findViewById<ImageView>(R.id.ivIcon)
        val tvTarget = containerView.findViewById<TextView>(R.id.tvIcon)
        // Builds the image URL from plantImageId with a fixed 300 by 300 size, and bean!! throws
        // if the list holds null at this position.
        val imgUrl: String =
            "http://app.plantpics.example/image.aspx?id=" + bean!!.plantImageId + "&width=300&height=300"
        Glide.with(context).load(imgUrl).into(ivFlower)
        // TextUtils.equals is null-tolerant, so a null finishCode just selects the unfinished
        // look.
        if (TextUtils.equals(finishCode, TodayConservationFrag.TRUE_CODE)) {
            rlItem.background = ContextCompat.getDrawable(context, R.drawable.shape_item_conservation_finished)
            ivStatus.setImageResource(R.drawable.btn_home_complete)
        } else {
            rlItem.background = ContextCompat.getDrawable(context, R.drawable.shape_item_conservation_unfinished)
            ivStatus.setImageResource(R.drawable.btn_home_unfinished)
        }
        // Read at bind time, so switching tabs updates rows only after they are rebound; if
        // chosenTab matches none of the four tabs, the icon and label keep what the layout or a
        // recycled row held.
        val chosenTab = TodayConservationFrag.chosenTab
        if (chosenTab == TodayConservationFrag.TAB_FERTILIZER) {
            ivTarget.setImageResource(R.drawable.icon_home_applyfertilizer)
            tvTarget.setText(R.string.fertilize)
        } else if (chosenTab == TodayConservationFrag.TAB_WATER) {
            ivTarget.setImageResource(R.drawable.icon_home_water)
            tvTarget.setText(R.string.watering)
        } else if (chosenTab == TodayConservationFrag.TAB_SHADING) {
            ivTarget.setImageResource(R.drawable.icon_home_illumination)
            tvTarget.setText(R.string.shading)
        } else if (chosenTab == TodayConservationFrag.TAB_TEMPERATER) {
            ivTarget.setImageResource(R.drawable.icon_home_temperature)
            tvTarget.setText(R.string.temperature_control)
        }
        ivWarn.setText(bean.plantName)

        // The status icon and the whole row report the same position, and the listener can tell
        // them apart only by the View it receives.
        ivStatus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (this@ConservationAdapter::childClickListener.isInitialized) {
                    // The position is captured when the row is bound.
                    childClickListener?.onClick(v!!, position)
                }
            }

        })
        rlItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (this@ConservationAdapter::childClickListener.isInitialized) {
                    childClickListener?.onClick(v!!, position)
                }
            }
        })

    }




    override fun getItemLayoutId(): Int {
        return R.layout.item_conservation
    }

}
