/*
 * Shows today's plant maintenance list and lets the user clear all plant warnings in one step. On
 * start, and on each pull-to-refresh or handler message, initData stamps today's date in the
 * header, empties the shared string list and posts a GetPlantList request; its callback fills the
 * list and initView rebuilds the RecyclerView. Each plant travels as one plus-joined string that
 * KotlinRecycleAdapter splits by position, so producer and consumer must agree on field order. The
 * select-all label opens a bottom dialog whose clear button posts ClearPlantWarning, sets a
 * companion flag read by the adapter, notifies HomeFragment and reloads.
 */
package com.example.bottomnavigation.function.plantinfo

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.json.JSONObject
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class TodayMaintenanceActivity : BaseFragment() {

    // 应用全局变量
    companion object {
        /**
         * Log tag; the handler writes it as a prefix on its log line.
         */
        val TAG = TodayMaintenanceActivity::class.java.simpleName
        /**
         * Set in initViewAndEvent so other code can post message what = 1 to make this fragment
         * reload its data; it stays null until the view is initialised.
         */
        var mTodayMaintenanceMsgHandler: Handler? = null
        /**
         * Lives in the companion because the nested adapter has no reference to the fragment; true
         * after clearAll and false again after closeDialog.
         */
        private var mbClearAllWarning = false

        /**
         * Plain factory; it passes no arguments and sets no state.
         */
        fun newInstance(): TodayMaintenanceActivity {
            return TodayMaintenanceActivity()
        }
    }

    // 局部变量
    private var mIsPullDownRefresh = false
    /**
     * True while the label offers select-all and no dialog is open; chooseAll toggles it, and
     * closeDialog and clearAll set it back to true.
     */
    private var bChooseAll = true
    /**
     * One encoded string per plant, shared by reference with the adapter that initView creates, so
     * clearing it in initData empties the adapter's data too.
     */
    private var list: ArrayList<String>? = ArrayList()
    /**
     * Assigned only in showSelectDialog; the dismiss paths are reached only after a dialog has
     * been shown, because bChooseAll turns false only there.
     */
    private lateinit var bottomDialog: Dialog


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The title is set on the hosting activity, so it changes whenever this fragment's view is
        // created.
        activity?.title = getString(R.string.title_maintenance)
        return inflater.inflate(R.layout.activity_today_maintenance, container, false)
    }

    /**
     * Runs after onCreateView, so the inflated view exists for the view!! lookups in both init
     * calls.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        //　处理页面数据的更新
        mTodayMaintenanceMsgHandler =  object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    Log.v("HandleMSG", "$TAG update UI")
                    initData()
                }
            }
        }

        view!!.findViewById<TextView>(R.id.tv_choose_all).setOnClickListener(this)
        // Raises this bar above its siblings in z-order so overlapping views do not cover it.
        view!!.findViewById<LinearLayout>(R.id.line20).bringToFront()

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutToday)
            .setRefreshHeader(ClassicsHeader(activity))
        // A pull sets mIsPullDownRefresh so that the response path or initView knows to call
        // finishRefresh and stop the header spinner.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutToday)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mIsPullDownRefresh = true
                    initData()
                }
            })
    }

    /**
     * Returns zero-padded year.month.day in a fixed time zone, so the header does not depend on
     * the device's zone setting.
     */
    private fun getCurYearMonthDay() : String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd")
        return simpleDateFormat.format(c.time)
    }

    /**
     * Day of month only, always two digits; for example, the 7th gives "07".
     */
    private fun getTodayNumber() : String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        val simpleDateFormat = SimpleDateFormat("dd")
        return simpleDateFormat.format(c.time)
    }

    /**
     * Shared by the first load, pull-to-refresh, handler messages and a successful clear; clearing
     * before the request keeps entries from piling up across reloads.
     */
    private fun initData() {
        val curYearMonthDay = getCurYearMonthDay()
        val todayNumber = getTodayNumber()
        val tvTodayNumber = view!!.findViewById<TextView>(R.id.tv_today_number)
        tvTodayNumber.text = todayNumber
        val tvYearMonthDay = view!!.findViewById<TextView>(R.id.tv_year_month_day)
        tvYearMonthDay.text = curYearMonthDay

        list?.clear()
        getTodayMaintenancePlantList()
    }

    /**
     * Ignores taps while an empty list is loaded; because the check requires a non-null list, a
     * null list goes on to the toggle.
     */
    private fun chooseAll() {
        if (list != null && list!!.size == 0) {
            return
        }
        // Works as a toggle: the first tap opens the dialog and shows the cancel text, and the
        // next tap closes it and restores the select-all text.
        if (bChooseAll) {
            val tvChooseAll = view!!.findViewById<TextView>(R.id.tv_choose_all)
            tvChooseAll.text = "取消"
            bChooseAll = false
            showSelectDialog()
        } else {
            val tvChooseAll = view!!.findViewById<TextView>(R.id.tv_choose_all)
            tvChooseAll.text = "全选"
            bChooseAll = true
            bottomDialog.dismiss()
        }
    }

    /**
     * Builds a new Dialog on every call and stores it in bottomDialog, replacing the previous
     * reference.
     */
    private fun showSelectDialog() {
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView: View = LayoutInflater.from(context)
            .inflate(R.layout.dialog_bottom_view, null)
        bottomDialog.setContentView(contentView)
        val btnClearAll = contentView.findViewById<Button>(R.id.btn_clear_all)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
        btnClearAll.setOnClickListener(this)
        ivClose.setOnClickListener(this)

        // Layout params exist only after setContentView attaches the view, so this cast depends on
        // that order.
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // Full screen width minus 1 dp; for example, 1080 px at density 3 gives 1077 px, with a 1
        // dp gap below the dialog.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        // An outside tap cannot close it, so the label, bChooseAll and the dialog change state
        // together only through these handlers.
        bottomDialog.setCanceledOnTouchOutside(false)
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    /**
     * Close icon path: resets the label and toggle and turns off the warning-hiding flag without
     * contacting the server.
     */
    private fun closeDialog() {
        val tvChooseAll = view!!.findViewById<TextView>(R.id.tv_choose_all)
        tvChooseAll.text = "全选"
        bChooseAll = true
        mbClearAllWarning = false
        bottomDialog.dismiss()
    }

    /**
     * Sets the flag before the request so later binds hide the warning icon; the list is reloaded
     * only after the server confirms the clear.
     */
    private fun clearAll() {
        val tvChooseAll = view!!.findViewById<TextView>(R.id.tv_choose_all)
        tvChooseAll.text = "全选"
        bChooseAll = true
        mbClearAllWarning = true
        bottomDialog.dismiss()
        clearAllWarnings()
    }

    /**
     * Message what = 1 asks HomeFragment to refresh; the message is dropped if that fragment has
     * not registered its handler.
     */
    private fun sendUpdateMsg() {
        val msg = Message()
        msg.what = 1
        if (HomeFragment.mHomeMsgHandler != null) {
            HomeFragment.mHomeMsgHandler!!.sendMessage(msg)
        }
    }

    /**
     * The try covers only building and sending the request; the callback runs when the response
     * arrives.
     */
    private fun clearAllWarnings() {
        try {
            Fuel.post("https://plants.example/mobile.ashx")
                .body("operationCode=ClearPlantWarning" +
                        "&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}" +
                        "&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}")
                .response { _, response, _ ->
                    if (response.statusCode != 200) {
                        // Any status other than 200 is reported through GlobalValues, and no local
                        // state changes.
                        GlobalValues.showResponseMsg(response, context!!)
                    } else {
                        val strRetVal = Json(String(response.data)).obj().getString("retVal")
                        // The server marks success with retVal "1"; any other value is passed to
                        // handleErrMsg together with errMsg.
                        if (strRetVal != "1") {
                            val strErrMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(strRetVal, strErrMsg, context!!)
                        } else {
                            val toast = Toast.makeText(requireActivity(), "告警清除成功", Toast.LENGTH_SHORT)
                            toast.show()
                            // On success it first tells HomeFragment to reload and then reloads
                            // this list, so both screens show the cleared state.
                            sendUpdateMsg()
                            initData()
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Routes clicks from the label and from the dialog's two controls, which all register this
     * fragment as their listener.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_clear_all -> clearAll()
            R.id.iv_close -> closeDialog()
            R.id.tv_choose_all -> chooseAll()
        }
    }

    /**
     * Requests type=2 from the plant list operation; the callback does nothing if the view or
     * context is gone by the time the response arrives.
     */
    private fun getTodayMaintenancePlantList() {
        try {
            Fuel.post("https://plants.example/mobile.ashx")
                .body("operationCode=GetPlantList" +
                        "&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}" +
                        "&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}" +
                        "&type=2")
                .response { _, response, _ ->
                    if (view == null || context == null) return@response
                    val statusCode = response.statusCode
                    // A failed status also ends a pending pull-refresh, marked as failed, because
                    // initView is not reached on this path.
                    if (statusCode != 200 && mIsPullDownRefresh) {
                        mIsPullDownRefresh = false
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutToday).finishRefresh(false)
                    }

                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, context!!)
                    } else {
                        val strRetVal = Json(String(response.data)).obj().getString("retVal")
                        if (strRetVal != "1") {
                            val strErrMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(strRetVal, strErrMsg, context!!)
                        } else {
                            val strResultMsg = JSONObject(String(response.data)).getString("resultMsg")
                            val array: JSONArray? = JSON.parseArray(strResultMsg)
                            // An empty or null array adds nothing, and initView then shows the
                            // empty-state layout.
                            if (array != null && array.size > 0) {
                                for (i in 0 until array.size) {
                                    val strObj = array[i].toString()
                                    val jsonObject = JSONObject(strObj)
                                    val strPlantId = jsonObject.getString("id")
                                    val strPlantName = GlobalValues.htmlToString(jsonObject.getString("name"))
                                    val strIconPath = jsonObject.getString("bitmap")
                                    val strPlantNote = GlobalValues.htmlToString(jsonObject.getString("note"))
                                    // Joins 18 fields with plus signs, so id is index 0 and
                                    // sensorStatus is index 17; for example,
                                    // "7+Fern+abc+note+25+300+40+3.1+3++1+1+0+1+0+0+plan+ok" has
                                    // an empty fertilizer cycle at index 9. A field that itself
                                    // contains a plus sign would move every later index.
                                    val myItem = "$strPlantId" + "+$strPlantName" +
                                            "+$strIconPath" + "+$strPlantNote" +
                                            "+" + jsonObject.getString("temperature") +
                                            "+" + jsonObject.getString("light") +
                                            "+" + jsonObject.getString("moisture") +
                                            "+" + jsonObject.getString("voltage") +
                                            "+" + jsonObject.getString("waterCycle") +
                                            "+" + jsonObject.getString("fertilizerCycle") +
                                            "+" + jsonObject.getString("bAddCyclePlan") +
                                            "+" + jsonObject.getString("bPlantHasSensor") +
                                            "+" + jsonObject.getString("bTemperWarning") +
                                            "+" + jsonObject.getString("bLightWarning") +
                                            "+" + jsonObject.getString("bMoistureWarning") +
                                            "+" + jsonObject.getString("bCycleWarning") +
                                            "+" + jsonObject.getString("sevenDayPlan") +
                                            "+" + jsonObject.getString("sensorStatus")
                                    list!!.add(myItem)
                                }
                            }
                            // Called only on retVal "1", after the loop has filled the list.
                            initView()
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun initView() {
        // Ends a successful pull-refresh and clears the flag so the next plain reload does not
        // call finishRefresh.
        if (mIsPullDownRefresh) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutToday)
                .finishRefresh()
            mIsPullDownRefresh = false
        }

        // Empty list: hides the scroll view and select-all label and shows the empty-state layout;
        // a non-empty list reverses all three.
        if (list != null && list!!.size == 0) {
            val scrollView = view!!.findViewById<ScrollView>(R.id.sv_id)
            scrollView.visibility = View.GONE
            val tvChooseAll = view!!.findViewById<TextView>(R.id.tv_choose_all)
            tvChooseAll.visibility = View.INVISIBLE
            val line = view!!.findViewById<LinearLayout>(R.id.line_show_empty)
            line.visibility = View.VISIBLE
        } else {
            val scrollView = view!!.findViewById<ScrollView>(R.id.sv_id)
            scrollView.visibility = View.VISIBLE
            val tvChooseAll = view!!.findViewById<TextView>(R.id.tv_choose_all)
            tvChooseAll.visibility = View.VISIBLE
            val line = view!!.findViewById<LinearLayout>(R.id.line_show_empty)
            line.visibility = View.GONE
        }

        // Looked up through the activity rather than this fragment's view; each safe call skips
        // setup if the id is not found.
        val recycleView: RecyclerView? = activity?.findViewById(R.id.rv_today_maintenance)
        // 2. 设置布局管理器
        val linearLayoutManager = LinearLayoutManager(requireContext())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recycleView?.layoutManager = linearLayoutManager
        // 3. 设置适配器
        recycleView?.itemAnimator = DefaultItemAnimator()
        // A new adapter is built on every load over the same list object, replacing the previous
        // one.
        val myRecycleAdapter = KotlinRecycleAdapter(requireContext(), list)
        recycleView?.adapter = myRecycleAdapter
        // The listener body is empty, but it must be set because the item click handler calls it
        // through !!.
        myRecycleAdapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
            }
        })
    }




    /**
     * Nested (not inner), so it reaches fragment state only through the companion flag and the
     * list it is given.
     */
    class KotlinRecycleAdapter(mContext: Context, private var list: ArrayList<String>?):
        RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        private var context: Context? = mContext
        private var itemClickListener: IKotlinItemClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_today_maintenance,
                parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            // Every item in the list is one row; the list must be non-null when the RecyclerView
            // asks for the count.
            return list!!.size
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            val strPlantInfo: String =  list!![position]
            val seprator = "+"
            // Beyond the indices listed below, 16 holds sevenDayPlan and 17 holds sensorStatus.
            val strPlantInfoArray = strPlantInfo.split(seprator)
            // 0：id 1:name 2:icon 3:note  4:t   5:l  6：m 7：v  8：waterCycle
            // 9：fertilizerCycle  10：bAddCyclePlan 11:bPlantHasSensor
            // 12: TempWarning 13: LightWarning 14: MoistureWarning 15: CycleWarning
            val plantName = strPlantInfoArray[1]
            // Index 2 is the bitmap value from the plant record, appended as the image id query
            // parameter.
            val iconUrl = "http://plants.example/image.aspx?id=" + strPlantInfoArray[2]
            val imgL = holder.itemView.findViewById<RoundImageView>(R.id.img_plant_detail)
            Glide.with(context!!)
                .load(iconUrl)
                .into(imgL)
            holder.plantName.text = plantName
            // For each of the four warnings, "1" selects the red icon and any other value selects
            // the normal one.
            if (strPlantInfoArray[12] == "1") {
                holder.iv_T.setImageResource(R.drawable.ic_hualang_red_t2)
            } else {
                holder.iv_T.setImageResource(R.drawable.ic_hualang_t2)
            }
            if (strPlantInfoArray[13] == "1") {
                holder.iv_L.setImageResource(R.drawable.ic_hualang_red_l2)
            } else {
                holder.iv_L.setImageResource(R.drawable.ic_hualang_l2)
            }
            if (strPlantInfoArray[14] == "1") {
                holder.iv_M.setImageResource(R.drawable.ic_hualang_red_m2)
            } else {
                holder.iv_M.setImageResource(R.drawable.ic_hualang_m2)
            }
            if (strPlantInfoArray[15] == "1") {
                holder.iv_W_S.setImageResource(R.drawable.ic_hualang_red_f2)
            } else {
                holder.iv_W_S.setImageResource(R.drawable.ic_hualang_f2)
            }
            // Applies only while the companion flag is set; otherwise the bind leaves the icon's
            // visibility unchanged.
            if (mbClearAllWarning) {
                holder.iv_warning_icon.visibility = View.INVISIBLE
            }

            // Only the plant image opens details; the listener captures the position and split
            // fields from this bind.
            holder.itemView.findViewById<RoundImageView>(R.id.img_plant_detail)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        itemClickListener!!.onItemClickListener(position)
                        val intent = Intent(context, PlantDetail::class.java)
                        intent.putExtra("plant_id", strPlantInfoArray[0])
                        intent.putExtra("plant_name", strPlantInfoArray[1])
                        intent.putExtra("plant_icon", strPlantInfoArray[2])
                        intent.putExtra("plant_note", strPlantInfoArray[3])
                        intent.putExtra("plant_t", strPlantInfoArray[4])
                        // The extra names do not follow index order: moisture is index 6 and light
                        // is index 5, and the warning extras map the same way with 14 and 13.
                        intent.putExtra("plant_m", strPlantInfoArray[6])
                        intent.putExtra("plant_l", strPlantInfoArray[5])
                        intent.putExtra("plant_warning_t", strPlantInfoArray[12])
                        intent.putExtra("plant_warning_m", strPlantInfoArray[14])
                        intent.putExtra("plant_warning_l", strPlantInfoArray[13])
                        intent.putExtra("plant_warning_w_s", strPlantInfoArray[15])
                        intent.putExtra("plant_seven_day_plan", strPlantInfoArray[16])
                        intent.putExtra("plant_has_sensor", strPlantInfoArray[11])
                        // An empty cycle field is sent as "0"; for example, "3++1" yields
                        // water_cycle "3" and fertilizer_cycle "0".
                        if (strPlantInfoArray[8] == "") {
                            intent.putExtra("water_cycle", "0")
                        } else {
                            intent.putExtra("water_cycle", strPlantInfoArray[8])
                        }
                        if (strPlantInfoArray[9] == "") {
                            intent.putExtra("fertilizer_cycle", "0")
                        } else {
                            intent.putExtra("fertilizer_cycle", strPlantInfoArray[9])
                        }
                        context?.startActivity(intent)
                    }
                })
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Looks up the child views once per holder, so binds reuse them instead of searching each
         * time.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var plantName: TextView = itemView!!.findViewById(R.id.text_plant_name)
            var iv_T: ImageView = itemView!!.findViewById(R.id.iv_T)
            var iv_W_S: ImageView = itemView!!.findViewById(R.id.iv_W_S)
            var iv_M: ImageView = itemView!!.findViewById(R.id.iv_M)
            var iv_L: ImageView = itemView!!.findViewById(R.id.iv_L)
            var iv_warning_icon: ImageView = itemView!!.findViewById(R.id.iv_warning_icon)
        }

        /**
         * Callback for image taps; it receives the adapter position before the detail screen
         * starts.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }
    }
}
