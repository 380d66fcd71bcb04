/*
 * Shows a list of FlowerStickBean devices in a RecyclerView-style adapter, with an optional header
 * view placed at adapter position 0. Each item is sorted into a bound or unbound row by comparing
 * its sensorBinding with STATUS_BIND, and each kind gets its own layout. ItemAction turns an
 * adapter position into a list index by subtracting one when a header is present. It then fills
 * the row with battery, online status and either sensor readings or bind-state text. Button taps
 * are passed to the registered ItemClickCallBack with the list index, and only when a callback has
 * been set.
 */
package com.example.bottomnavigation.function.adapter

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseRcAdapter
import com.example.bottomnavigation.base.BaseRcHolder
import com.example.bottomnavigation.bean.FlowerStickBean
import com.example.bottomnavigation.function.profile.MyDeviceAct
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.utils.ImageLoadHelper

/**
 * When isShared is true, unbound rows hide their bind-plant button. Bound rows are not affected.
 */
class FlowerStickAdapter(val list: List<FlowerStickBean>, var isShared: Boolean = false) : BaseRcAdapter() {
    /**
     * Only this exact text marks a device as bound. Any other sensorBinding value, including
     * empty, makes the row unbound.
     */
    private val STATUS_BIND = "已绑定"
    private val STATUS_UNBIND = "未绑定"
    /**
     * The header type is -1 so that it cannot clash with the unbind (0) and bind (1) item types.
     */
    private val ITEM_HEAD = -1
    private val ITEM_BIND = 1
    private var ITEM_UNBIND = 0
    /**
     * This is only read when hasHeader is true, and setHeader sets both together.
     */
    private lateinit var headerView: View
    private var hasHeader = false

    /**
     * The click listeners check isInitialized before using this, so taps are ignored until
     * setOnItemClickCallBack is called.
     */
    private lateinit var itemClickCallBack: ItemClickCallBack

    fun setOnItemClickCallBack(itemClickCallBack: ItemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack
    }

    /**
     * This only records the view. It asks for no refresh itself, so the counts and positions
     * change only when the list is next laid out.
     */
    fun setHeader(view: View) {
        headerView = view
        hasHeader = true
    }

    /**
     * The header adds one row. For example, three beans with a header give four rows.
     */
    override fun ItemCount(): Int = if (hasHeader) list.size + 1 else list.size

    override fun getItemLayoutId(): Int = R.layout.item_flower_stick_bind

    override fun getItemViewType(position: Int): Int {
        return if (hasHeader && position == 0) {
            ITEM_HEAD
        } else {
            // With a header, adapter position 3 maps to list[2].
            val realPosition = if (hasHeader) position - 1 else position
            if (isUnbind(list[realPosition])) ITEM_UNBIND else ITEM_BIND
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRcHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                getItemLayoutId(), parent, false
        )
        return when (viewType) {
            // Header rows use the single view given to setHeader instead of an inflated layout.
            ITEM_HEAD -> if (hasHeader) BaseRcHolder(headerView) else BaseRcHolder(view)
            // Unbound rows inflate their own layout. Every other non-header type falls through to
            // the bound layout from getItemLayoutId.
            ITEM_UNBIND -> {
                val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.item_flower_stick_unbind, parent, false
                )
                BaseRcHolder(view)

            }
            else -> BaseRcHolder(view)
        }

    }

    override fun ItemAction(holder: BaseRcHolder?, position: Int) {
        // Header rows have no bean, so nothing is bound for them.
        if (getItemViewType(position) == ITEM_HEAD) return
        val realPosition = if (hasHeader) position - 1 else position
        val item = list[realPosition]
        holder!!.itemView.let { view ->
            //helper
            val helper = ImageLoadHelper.init().with(view.context)
            //battery status
            val power = "${item.sensorQ}%"
            // sensorQ must be integer text, or parseInt throws NumberFormatException. This runs
            // for every non-header row, fake sticks included. For example, "45" selects the 40–59
            // icon, while a value below 0 or above 100 falls back to the empty icon.
            val picInt = Integer.parseInt(item.sensorQ)
            val battery = when (picInt) {
                in (0..19) -> R.drawable.icon_battery_empty_0_19
                in (20..39) -> R.drawable.icon_battery_working_20_39
                in (40..59) -> R.drawable.icon_battery_working_40_59
                in (60..79) -> R.drawable.icon_battery_working_60_79
                in (80..100) -> R.drawable.icon_battery_full_80_100
                else -> R.drawable.icon_battery_empty_0_19
            }

            if (getItemViewType(position) == ITEM_UNBIND) {
                //取消绑定 has bean unbind 如果是 has unbind time 说明是重新绑定
                var ivFlowerStick = view.findViewById<ImageView>(R.id.ivFlowerStick)
                var tvFlowerStickName = view.findViewById<TextView>(R.id.tvFlowerStickName)
                var viewFlowerBoxStatus = view.findViewById<View>(R.id.viewFlowerBoxStatus)
                var tvFlowerBoxStatus = view.findViewById<TextView>(R.id.tvFlowerBoxStatus)
                var tvBindStatus = view.findViewById<TextView>(R.id.tvBindStatus)
                var tvPower = view.findViewById<TextView>(R.id.tvPower)
                var ivPower = view.findViewById<ImageView>(R.id.ivPower)
                val btnBindPlant = view.findViewById<TextView>(R.id.btnBindPlant)

                //如果是共享设备 不能有绑定植物按钮
                btnBindPlant.setVisibility(if (isShared) View.GONE else View.VISIBLE)
                // The image source is either a drawable id (the no-device placeholder when
                // sensorImage is empty) or a URL built from sensorImage. Both are handed to
                // loadToImage.
                val sensorUrl = if (item.sensorImage.isEmpty()) R.drawable.icon_me_devicehuabang_nodevice
                else "http://app.plantshop.example/image.aspx?id=${item.sensorImage}&width=100&height=100"
                //绑定图片
                helper.loadToImage(sensorUrl, ivFlowerStick)
                // A real sensor image is dimmed to 30% opacity on unbound rows, while the
                // placeholder stays fully opaque.
                ivFlowerStick.alpha = if (item.sensorImage.isEmpty()) 1.0f else 0.3f
                // An empty name falls back to the generic flower stick string.
                tvFlowerStickName.text = if (TextUtils.isEmpty(item.sensorName)) view.context.getString(R.string.flower_stick) else item.sensorName

                //flowerBox status
                tvFlowerBoxStatus.text = item.sensorStatus

                // Only an exact match with MyDeviceAct.STATUS_ONLINE gets green text and the
                // online shape. Any other status, including empty, is shown in red with the
                // offline shape.
                if (item.sensorStatus == MyDeviceAct.STATUS_ONLINE) {
                    tvFlowerBoxStatus.setTextColor(ContextCompat.getColor(view.context, R.color.green_70FE3B))
                    viewFlowerBoxStatus.background = ContextCompat.getDrawable(view.context, R.drawable.shape_flower_box_online)
                } else {
                    tvFlowerBoxStatus.setTextColor(ContextCompat.getColor(view.context, R.color.red_FE3B3B))
                    viewFlowerBoxStatus.background = ContextCompat.getDrawable(view.context, R.drawable.shape_flower_box_offline)
                }

                //设备绑定植物状态 has no plant
                if (hasNoPlant(item)) {
                    //花棒从未被绑定过 has nothing,you may have not add a flower stick
                    if (isFakeStick(item)) {
                        // This branch runs when there is no unbind time and no sensorID, so the
                        // row invites the user to add a stick rather than bind one.
                        tvBindStatus.text = view.context.getString(R.string.you_have_not_added_flower_stick)
                        btnBindPlant.text = view.context.getString(R.string.add_flower_sticks)
                    } else {
                        //这是新的花棒 this is a new flower stick ,bind a plant
                        tvBindStatus.text = view.context.getString(R.string.this_is_a_new_flower_stick)
                        // Here there is a sensorID but no unbind time, so the row is treated as a
                        // new stick.
                        btnBindPlant.text = view.context.getString(R.string.bind_plant)
                    }
                } else {
                    //has plant unbind time
                    tvBindStatus.text = String.format(view.context.getString(R.string.unbind_time), item.sensorUnbindTime)
                    btnBindPlant.text = view.context.getString(R.string.rebind)
                }

                //花箱如果没有花棒就不显示 对应花箱图片、状态、百分比

                if (isFakeStick(item)) {
                    //花棒不存在 隐藏 花箱、电池、百分比
                    tvPower.visibility = View.INVISIBLE
                    // Rows are reused, so the visibility has to be set in both branches. Otherwise
                    // a row that once showed a fake stick would keep these views hidden for a real
                    // one.
                    ivPower.visibility = View.INVISIBLE
                    viewFlowerBoxStatus.visibility = View.INVISIBLE
                    tvFlowerBoxStatus.visibility = View.INVISIBLE
                } else {
                    //花棒存在 显示 花箱、电池、百分比
                    tvPower.visibility = View.VISIBLE
                    ivPower.visibility = View.VISIBLE
                    viewFlowerBoxStatus.visibility = View.VISIBLE
                    tvFlowerBoxStatus.visibility = View.VISIBLE
                    //电量显示
                    tvPower.text = power
                    ivPower.setImageResource(battery)
                }

                // The callback gets realPosition, which is the list index and not the adapter
                // position. It is captured when the row is bound.
                btnBindPlant.setOnClickListener { v ->
                    if (::itemClickCallBack.isInitialized) {
                        itemClickCallBack.onClick(v, realPosition)
                    }
                }


            } else if (getItemViewType(position) == ITEM_BIND) {
                //已经绑定 item could click
                var btnItem = view.findViewById<LinearLayout>(R.id.btnItem)
                // Bound rows show live readings and make the whole btnItem area clickable.
                var ivFlowerStick = view.findViewById<ImageView>(R.id.ivFlowerStick)
                var tvFlowerStickName = view.findViewById<TextView>(R.id.tvFlowerStickName)
                var viewFlowerBoxStatus = view.findViewById<View>(R.id.viewFlowerBoxStatus)
                var tvFlowerBoxStatus = view.findViewById<TextView>(R.id.tvFlowerBoxStatus)

                var tvPower = view.findViewById<TextView>(R.id.tvPower)
                var ivPower = view.findViewById<ImageView>(R.id.ivPower)

                var tvHumidity = view.findViewById<TextView>(R.id.tvHumidity)
                var tvIllumination = view.findViewById<TextView>(R.id.tvIllumination)
                var tvTemperature = view.findViewById<TextView>(R.id.tvTemperature)
                var tvFertility = view.findViewById<TextView>(R.id.tvFertility)
                //绑定图片
                val sensorUrl = "http://app.plantshop.example/image.aspx?id=${item.sensorImage}&width=100&height=100"
                // Unlike unbound rows, the URL is always built here with no placeholder fallback,
                // and the image keeps full opacity.
                helper.loadToImage(sensorUrl, ivFlowerStick)
                // The name is shown as given, with no fallback for an empty value.
                tvFlowerStickName.text = item.sensorName

                //flowerBox status
                tvFlowerBoxStatus.text = item.sensorStatus

                if (item.sensorStatus == MyDeviceAct.STATUS_ONLINE) {
                    tvFlowerBoxStatus.setTextColor(ContextCompat.getColor(view.context, R.color.green_70FE3B))
                    viewFlowerBoxStatus.background = ContextCompat.getDrawable(view.context, R.drawable.shape_flower_box_online)
                } else {
                    tvFlowerBoxStatus.setTextColor(ContextCompat.getColor(view.context, R.color.red_FE3B3B))
                    viewFlowerBoxStatus.background = ContextCompat.getDrawable(view.context, R.drawable.shape_flower_box_offline)
                }

                //flower stick power
                tvPower.text = power
                ivPower.setImageResource(battery)
                // Humidity, illumination and temperature are inserted into their localized format
                // strings without any parsing.
                tvHumidity.text = String.format(view.context.getString(R.string.humidity), item.sensorM)
                tvIllumination.text = String.format(view.context.getString(R.string.illumination), item.sensorL)
                tvTemperature.text = String.format(view.context.getString(R.string.temperature), item.sensorT)

                // sensorF must be integer text or parseInt throws. A value of -1 shows the
                // empty_fertility string instead of a number.
                if ((Integer.parseInt(item.sensorF)) != -1)
                    tvFertility.text = String.format(view.context.getString(R.string.fertility), item.sensorF)
                else
                    tvFertility.text = view.context.getString(R.string.empty_fertility)

                //设置点击事件
                btnItem.setOnClickListener { v ->
                    if (::itemClickCallBack.isInitialized) {
                        itemClickCallBack.onClick(v, realPosition)
                    }
                }

            }
        }


    }

    /**
     * This is true for any sensorBinding other than STATUS_BIND. getItemViewType uses it to pick
     * the row type.
     */
    fun isUnbind(item: FlowerStickBean): Boolean {
        return !TextUtils.equals(item.sensorBinding, STATUS_BIND)
    }

    /**
     * An empty unbind time means the stick has never held a plant, which chooses between the
     * add/new-stick texts and the rebind text.
     */
    fun hasNoPlant(item: FlowerStickBean): Boolean {
        return item.sensorUnbindTime.isEmpty()
    }

    /**
     * An empty sensorID marks a placeholder entry with no real stick. Its battery and box-status
     * views are then hidden, and the add-stick prompt is shown.
     */
    fun isFakeStick(item: FlowerStickBean): Boolean {
        return TextUtils.isEmpty(item.sensorID)
    }

}
