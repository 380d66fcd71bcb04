/*
 * Shows today's plant maintenance tasks in four categories: fertilizing, watering, shading and
 * temperature control. Each category has an unfinished list and a finished list. On lazy load or
 * pull-to-refresh, the daily maintenance JSON is fetched and parsed into TodayConservationBean.
 * Either an empty page is shown, or every plant is sorted into eight category lists. The tab in
 * the companion's chosenTab picks one category pair, which is copied into the two lists the
 * RecyclerView adapters display. Confirming an unfinished item on the server moves it to the
 * finished side, and tapping a row fetches the plant and opens its detail screen.
 */
package com.example.bottomnavigation.function.flowergallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.base.BaseLazyFragment
import com.example.bottomnavigation.bean.PlantListBean
import com.example.bottomnavigation.bean.TodayConservationBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.adapter.ConservationAdapter
import com.example.bottomnavigation.function.dialog.ChooseConservationPop
import com.example.bottomnavigation.function.plantinfo.CreatePlantDataReportActivity
import com.example.bottomnavigation.function.plantinfo.PlantDetail2
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.ConfirmDailyMaintenanceParam
import com.example.bottomnavigation.param.GetDailyMaintenance
import com.example.bottomnavigation.param.GetPlantListParam
import com.example.bottomnavigation.utils.TurnDataUtil
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class TodayConservationFrag : BaseLazyFragment() {

    private lateinit var tvTime: TextView                               // 时间
    private lateinit var tvGreet: TextView                              // 问候语
    private lateinit var rcUnfinished: RecyclerView                     // 未完成列表
    private lateinit var rcFinished: RecyclerView                       // 已完成列表
    private lateinit var viewStubEmpty: ViewStub                        // 空页面
    private lateinit var smartRefresh: SmartRefreshLayout               // 刷新框架
    /**
     * Hidden whenever the empty page is shown, and shown again only once that page exists and data
     * arrives.
     */
    private lateinit var tvFinishedText: TextView
    private lateinit var btnTaskReport: LinearLayout

    private lateinit var data: TodayConservationBean                    // 数据
    /**
     * Lists bound to finishedAdapter and unFinishedAdapter. setChosenData refills them in place,
     * and moveItem shifts single items between them.
     */
    private lateinit var finishedList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var unFinishList: ArrayList<TodayConservationBean.PlantListBean>
    /**
     * Category lists filled by buildData from each response. One plant can sit in several
     * categories at once, and synchronizeList keeps the chosen pair in step after a confirm.
     */
    private lateinit var waterFinishedList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var waterUnFinishList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var fertilizerFinishedList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var fertilizerUnFinishList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var lightFinishedList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var lightUnFinishList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var temperFinishedList: ArrayList<TodayConservationBean.PlantListBean>
    private lateinit var temperUnFinishList: ArrayList<TodayConservationBean.PlantListBean>

    private lateinit var finishedAdapter: ConservationAdapter           // 已完成列表适配器
    private lateinit var unFinishedAdapter: ConservationAdapter         // 未完成成列表适配器

    /**
     * Built on the first tap of the report button and reused afterwards. It is dismissed in
     * onDestroyView if it is still showing.
     */
    private lateinit var choseConservationPop: ChooseConservationPop

    /**
     * Set the first time the ViewStub is inflated. The isInitialized checks in setEmptyData use it
     * to tell whether the empty page exists yet.
     */
    private lateinit var viewEmpty: View                         // 空页面

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_today_conservation, container, false).apply {
            initView(this, savedInstanceState)
        }
    }

    /**
     * Data loading starts from the base class's lazy-load hook rather than from onCreateView,
     * where only views and listeners are set up.
     */
    override fun onLazyLoad() {
        initData()
    }

    /**
     * The call order matters. initValues must create the lists before the adapters are built
     * around them. initRadioGroup comes after both adapters because its initial check can fire the
     * listener, which notifies adapters that would otherwise still be uninitialized lateinit
     * fields.
     */
    private fun initView(view: View, savedInstanceState: Bundle?) {
        tvTime = view.findViewById(R.id.tvTime)
        tvGreet = view.findViewById(R.id.tvGreet)
        tvFinishedText = view.findViewById(R.id.tvFinishedText)
        btnTaskReport = view.findViewById(R.id.btnTaskReport)
        // onClickListener is a property initialized when the fragment is constructed, so it
        // already exists here even though it is declared further down.
        setOnClickListener(onClickListener, btnTaskReport)

        rcUnfinished = view.findViewById(R.id.rcUnfinished)
        rcFinished = view.findViewById(R.id.rcFinished)
        viewStubEmpty = view.findViewById(R.id.viewStubEmpty)
        smartRefresh = view.findViewById(R.id.smartRefresh)

        setTitle()
        initValues()
        initUnfinishedRc()
        initFinishedRc()
        initRadioGroup(view)
        initSmartRefresh()
    }

    /**
     * 加载数据
     */
    private fun initData() {
        getData()
    }
    
    /**
     * 下拉刷新
     */
    private fun initSmartRefresh() {
        smartRefresh.setEnableLoadMore(false)                 // 禁止上拉加载
        // A refresh re-renders the greeting as well, since the hour may have changed since the
        // view was created.
        smartRefresh.setOnRefreshListener {                   // 刷新
            setTitle()
            getData()
        }
    }

    /**
     * 初始化list
     */
    private fun initValues() {
        unFinishList = ArrayList()
        finishedList = ArrayList()

        waterFinishedList = ArrayList()
        waterUnFinishList = ArrayList()
        fertilizerFinishedList = ArrayList()
        fertilizerUnFinishList = ArrayList()
        lightFinishedList = ArrayList()
        lightUnFinishList = ArrayList()
        temperFinishedList = ArrayList()
        temperUnFinishList = ArrayList()
    }

    /**
     * GET HTTP
     */
    private fun getData() {
        // Both callbacks call finishRefresh, so the refresh indicator stops whether the request
        // succeeds or fails. On success the whole list state is rebuilt from the parsed bean.
        HttpRequest.httpGet(activity as Activity, GetDailyMaintenance(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                smartRefresh.finishRefresh()
                data = Gson().fromJson(response, TodayConservationBean::class.java)
                if (this@TodayConservationFrag::data.isInitialized) {
                    setData()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                smartRefresh.finishRefresh()
                Log.e("jzyFail", errorMessage)
            }
        })
    }

    /**
     * 设置标题
     */
    private fun setTitle() {
        // Hours map to greetings by inclusive ranges: 5–7, 8–10, 11–12, 13–17 and 18–22. Anything
        // else, such as 23 or 0–4, falls to the late-night text. For example, hour 12 gives the
        // noon greeting and hour 13 the afternoon one.
        val hour = GlobalValues.getCurHour().toInt()
        val greet: String

        greet = if (5 <= hour && 7 >= hour) {
            getString(R.string.good_early_morning)                                     // 早上好
        } else if (8 <= hour && 10 >= hour) {
            getString(R.string.good_morning)                                      // 上午好
        } else if (11 <= hour && 12 >= hour) {
            getString(R.string.good_noon)                                        // 中午好
        } else if (13 <= hour && 17 >= hour) {
            getString(R.string.good_afternoon)                                  // 下午好
        } else if (18 <= hour && 22 >= hour) {
            getString(R.string.good_evening)                                   // 晚上好
        } else {
            getString(R.string.its_late_at_night_rest_early)                            // 深夜啦，早点休息
        }
        tvTime.text = GlobalValues.stringDataYMDW()
        tvGreet.text = greet
    }

    /**
     * 设置数据
     */
    private fun setData() {
        // The category lists are emptied first, so a refresh never adds plants on top of the
        // previous response.
        clearDefaultData()
        when {
            // plantNum is checked before the list, so zero devices shows the no-equipment page
            // even if plantList has entries. Otherwise, an empty plantList shows the no-plant
            // page.
            data.plantNum!!.toInt() == 0 -> {                  // 无设备
                setEmptyData(1)
            }
            data.plantList!!.isNotEmpty() -> {                 // 有数据
                setEmptyData(0)
                buildData()
            }
            else -> {                                           // 无数据
                setEmptyData(2)
            }
        }
    }

    private fun clearDefaultData() {
        waterFinishedList.clear()
        waterUnFinishList.clear()
        fertilizerFinishedList.clear()
        fertilizerUnFinishList.clear()
        lightFinishedList.clear()
        lightUnFinishList.clear()
        temperFinishedList.clear()
        temperUnFinishList.clear()
    }

    /**
     * 区分数据之后直接写入list
     */
    private fun buildData() {
        // Each plant is tested once per category. A category flag equal to TRUE_CODE means the
        // task applies, and the matching Clear flag decides the side. A plant with water "1",
        // waterClear null, fertilizer "1" and fertilizerClear "1" lands in waterUnFinishList and
        // fertilizerFinishedList. Any flag other than TRUE_CODE, null included, leaves the plant
        // out of that category.
        for (bean in data.plantList!!) {
            // 如果这个植物需要浇水
            if (TRUE_CODE == bean!!.water) {
                // 如果已经浇水
                if (TextUtils.equals(TRUE_CODE, bean.waterClear)) {
                    waterFinishedList.add(bean)
                } else {
                    waterUnFinishList.add(bean)
                }
            }
            // 如果这个植物需要施肥
            if (TRUE_CODE == bean.fertilizer) {
                // 已经施肥
                if (TextUtils.equals(TRUE_CODE, bean.fertilizerClear)) {
                    fertilizerFinishedList.add(bean)
                } else {
                    fertilizerUnFinishList.add(bean)
                }
            }
            // 如果这个植物需要遮阴
            if (TRUE_CODE == bean.light) {
                // 已经遮阴
                if (TextUtils.equals(TRUE_CODE, bean.lightClear)) {
                    lightFinishedList.add(bean)
                } else {
                    lightUnFinishList.add(bean)
                }
            }
            // 如果这个植物需要控温
            if (TRUE_CODE == bean.temper) {
                // 已经控温
                if (TextUtils.equals(TRUE_CODE, bean.temperClear)) {
                    temperFinishedList.add(bean)
                } else {
                    temperUnFinishList.add(bean)
                }
            }
        }
        // Only the chosen pair reaches the adapters; the other six lists wait until the tab
        // changes.
        setChosenDataWithTab()
    }

    /**
     * @param type 空状态 0->无 1->无设备 2->无植物
     */
    private fun setEmptyData(type: Int) {
        // Any non-zero type hides the tab bar and shows the empty page. Type 1 picks the
        // no-equipment text and type 2 the generic empty text.
        if (type != 0) {
            view!!.findViewById<RadioGroup>(R.id.rgStyle).visibility = View.GONE
            // ViewStub.inflate can run only once, because the stub replaces itself in the layout,
            // so later calls reuse the stored view.
            if (!::viewEmpty.isInitialized) {
                viewEmpty = viewStubEmpty.inflate()
            }
            viewEmpty.visibility = View.VISIBLE
            tvFinishedText.visibility = View.GONE

            val tvEmptyDescription = viewEmpty.findViewById<TextView>(R.id.tvEmptyDescription)
            if (type == 1) {
                tvEmptyDescription.text = getString(R.string.empty_conservation_cause_no_equipment)
            } else {
                tvEmptyDescription.text = getString(R.string.empty_conservation)
            }
        } else {
            view!!.findViewById<RadioGroup>(R.id.rgStyle).visibility = View.VISIBLE
            // If the empty page was never inflated, there is nothing to hide and tvFinishedText
            // was never hidden, so only the tab bar needs to be shown.
            if (::viewEmpty.isInitialized) {
                viewEmpty.visibility = View.GONE
                tvFinishedText.visibility = View.VISIBLE
            }
        }
    }

    val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnTaskReport -> showChooseDayPop()
        }
    }

    private fun showChooseDayPop() {
        // The popup and its listeners are created once; later taps only show it again.
        if (!::choseConservationPop.isInitialized) {
            choseConservationPop = ChooseConservationPop(context!!)
            choseConservationPop.setOnCallBack(object : ChooseConservationPop.OnCallBack {
                override fun onItemClick(view: View) {
                    when (view.id) {
                        R.id.btn7Day -> {
                            watchMaintenanceReport("1")
                        }
                        R.id.btn30Day -> {
                            watchMaintenanceReport("2")
                        }
                    }
                }
            })
            // The triangle icon turns to 0 degrees while the popup is open and back to -90 when it
            // closes, however it was dismissed.
            choseConservationPop.setOnDismissListener { spinImage(-90f) }
        }
        choseConservationPop.showAsDropDown(btnTaskReport)
        spinImage(0f)
    }

    private fun spinImage(range: Float) {
        // rotation animates to an absolute target angle, so repeated calls with the same value
        // leave the icon where it is.
        view!!.findViewById<ImageView>(R.id.ivTriangle).animate().rotation(range)
    }

    private fun watchMaintenanceReport(type: String) {
        // come_from_type is always "1" from here, while day_type carries the choice made in the
        // popup.
        val intent = Intent(activity, CreatePlantDataReportActivity::class.java)
        intent.putExtra("come_from_type", "1")
        intent.putExtra("day_type", type)  // 1->7days  2->30days
        startActivity(intent)
    }

    private fun initRadioGroup(view: View) {
        val rgStyle = view.findViewById<RadioGroup>(R.id.rgStyle)
        // The checked button only records a tab number in chosenTab. The lists are then redrawn
        // from the category lists already built, without a new request.
        rgStyle.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbFertilize -> {
                    chosenTab = TAB_FERTILIZER
                }
                R.id.rbShading -> {
                    chosenTab = TAB_SHADING
                }
                R.id.rbTemControl -> {
                    chosenTab = TAB_TEMPERATER
                }
                R.id.rbWatering -> {
                    chosenTab = TAB_WATER
                }
            }
            setChosenDataWithTab()
        }
        // Selecting fertilize here runs the listener when it changes the checked button, so the
        // fertilizer tab and its lists are shown first.
        rgStyle.check(R.id.rbFertilize)
    }

    /**
     * A chosenTab outside 1–4 matches no branch and leaves the displayed lists unchanged.
     */
    private fun setChosenDataWithTab() {
        when (chosenTab) {
            TAB_FERTILIZER -> {
                setChosenData(fertilizerFinishedList, fertilizerUnFinishList)
            }
            TAB_WATER -> {
                setChosenData(waterFinishedList, waterUnFinishList)
            }
            TAB_SHADING -> {
                setChosenData(lightFinishedList, lightUnFinishList)
            }
            TAB_TEMPERATER -> {
                setChosenData(temperFinishedList, temperUnFinishList)
            }
        }
    }

    /**
     * 根据tab的选择变化列表
     */
    private fun setChosenData(chosenFinish : ArrayList<TodayConservationBean.PlantListBean>
                              , chosenUnFinish : ArrayList<TodayConservationBean.PlantListBean>) {
        // The adapter lists are cleared and refilled in place rather than reassigned, because the
        // adapters were built with these very objects. Since they hold copies, later removals from
        // the display lists do not touch the category lists, which is why synchronizeList exists.
        unFinishList.clear()
        finishedList.clear()
        unFinishList.addAll(chosenUnFinish)
        finishedList.addAll(chosenFinish)
        unFinishedAdapter.notifyDataSetChanged()
        finishedAdapter.notifyDataSetChanged()
    }

    private fun initUnfinishedRc() {
        // Nested scrolling is turned off on both lists. The unfinished adapter gets FALSE_CODE as
        // its status argument, and the finished one gets TRUE_CODE.
        rcUnfinished.isNestedScrollingEnabled = false
        rcUnfinished.layoutManager = LinearLayoutManager(context)
        unFinishedAdapter = ConservationAdapter(context!!, FALSE_CODE, unFinishList)
        rcUnfinished.adapter = unFinishedAdapter

        // 点击子控件事件
        unFinishedAdapter.setChildClickListener(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.llItem -> {                        // 点击item跳转详情页
                        // The adapter's position indexes unFinishList directly. moveItem's
                        // notifyItemRangeChanged keeps rebound positions in line with the list
                        // after a removal.
                        plantDetail(unFinishList[position])
                    }
                    R.id.ivStatus -> {                      // 设定完成
                        finishItem(position)
                    }
                }
            }
        })
    }

    /**
     * 设定完成  走Http，成功之后改变Adapter
     * @param position 需要移除item的位置
     */
    private fun finishItem(position: Int) {
        // The position comes from the adapter click. After the request returns, the item's current
        // position is looked up again, and it moves only if the same tab is still shown.
        if (!::unFinishList.isInitialized || unFinishList.size == 0) return
        // The item and the tab are captured before the request, so the callback can compare them
        // with the state when the answer arrives.
        val item = unFinishList[position]
        val tab = chosenTab
        val param = ConfirmDailyMaintenanceParam()
        param.id = item.id!!
        param.tab = chosenTab
        // The confirm is skipped silently when the plant id is empty or no tab is set. param.tab
        // tells the server which of the four tasks was done.
        if (TextUtils.isEmpty(param.id) || param.tab == 0) return
        HttpRequest.httpGet(activity as Activity, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val index = unFinishList.indexOf(item)
                if (tab == chosenTab && index >= 0) moveItem(index)
            }

            override fun onFail(code: Int, errorMessage: String) {
                // On failure only a toast appears, and the item stays in the unfinished list.
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 刷新Adapter
     * @param position 需要移除item的位置
     */
    private fun moveItem(position: Int) {
        // The item is removed from the unfinished display list, appended to the finished one, and
        // moved in the chosen category pair too, so switching tabs away and back keeps it
        // finished. For unfinished [A, B, C] and finished [X], moving index 1 gives [A, C] and [X,
        // B]. The calls are notifyItemRemoved(1), then notifyItemRangeChanged(1, 2) so C rebinds
        // at its new position, then notifyItemInserted(1).
        val item = unFinishList[position]
        unFinishList.remove(item)
        finishedList.add(item)
        synchronizeList(item)
        unFinishedAdapter.notifyItemRemoved(position)               // 移除未完成列表完成设定的item
        unFinishedAdapter.notifyItemRangeChanged(position, unFinishList.size)
        finishedAdapter.notifyItemInserted(finishedList.size - 1)   // 添加一个item到已完成列表中
    }

    private fun synchronizeList(item: TodayConservationBean.PlantListBean) {
        // This relies on chosenTab still being the tab the item was confirmed under, which
        // finishItem checks before calling moveItem.
        when (chosenTab) {
            TAB_FERTILIZER -> {
                fertilizerUnFinishList.remove(item)
                fertilizerFinishedList.add(item)
            }
            TAB_WATER -> {
                waterUnFinishList.remove(item)
                waterFinishedList.add(item)
            }
            TAB_SHADING -> {
                lightUnFinishList.remove(item)
                lightFinishedList.add(item)
            }
            TAB_TEMPERATER -> {
                temperUnFinishList.remove(item)
                temperFinishedList.add(item)
            }
        }
    }

    private fun initFinishedRc() {
        rcFinished.isNestedScrollingEnabled = false
        rcFinished.layoutManager = LinearLayoutManager(context)
        finishedAdapter = ConservationAdapter(context!!, TRUE_CODE, finishedList)
        rcFinished.adapter = finishedAdapter

        // 点击子控件事件
        finishedAdapter.setChildClickListener(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                when (view.id) {
                    R.id.llItem -> {                        // 点击item跳转详情页
                        plantDetail(finishedList[position])
                    }
                }
            }
        })
    }

    /**
     * 详情页
     */
    private fun plantDetail(item: TodayConservationBean.PlantListBean) {
        // Without a plantId, no request is made and a parameter error toast is shown.
        if (TextUtils.isEmpty(item.plantId)) {
            Toast.makeText(requireActivity(), getString(R.string.get_parameter_exception), Toast.LENGTH_SHORT).show()
            return
        }
        val param = GetPlantListParam()
        param.plantId = item.plantId!!
        // The lookup sends the plant id together with type "1".
        param.type = "1"
        HttpRequest.httpGet(activity as Activity, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val data = TurnDataUtil.turnToList(response, PlantListBean::class.java)
                // Only the first entry of the returned list is used. A null or empty list ends the
                // tap with no feedback.
                if (data != null && data.isNotEmpty()) {
                    jumpChart(data[0])
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A still-open popup is dismissed so it does not stay on screen after the view it drops
        // down from is destroyed.
        if (::choseConservationPop.isInitialized) {
            if (choseConservationPop.isShowing) choseConservationPop.dismiss()
        }
    }

    /**
     * 设备详情
     * @param item 当前植物设备
     */
    fun jumpChart(item: PlantListBean) {
        // Every field is passed as a separate extra. The string keys are the names PlantDetail2
        // receives, so renaming one here changes the key the value arrives under.
        val intent = Intent(context, PlantDetail2::class.java)
        intent.putExtra("plant_input_type", "4")
        intent.putExtra("plant_id", item.id)
        intent.putExtra("plant_name", item.name)
        intent.putExtra("plant_icon", item.bitmap)
        intent.putExtra("plant_note", item.note)
        intent.putExtra("plant_t", item.temperature)
        intent.putExtra("plant_m", item.moisture)
        intent.putExtra("plant_l", item.light)
        intent.putExtra("plant_warning_t", item.bTemperWarning)
        intent.putExtra("plant_warning_m", item.bMoistureWarning)
        intent.putExtra("plant_warning_l", item.bLightWarning)
        intent.putExtra("plant_warning_w_s", item.bCycleWarning)
        intent.putExtra("plant_seven_day_plan", item.sevenDayPlan)
        intent.putExtra("plant_has_sensor", item.bPlantHasSensor)
        intent.putExtra("water_cycle", item.waterCycle)
        intent.putExtra("fertilizer_cycle", item.fertilizerCycle)
        intent.putExtra("alias", item.alias)

        intent.putExtra("t1", item.tLowValue)
        intent.putExtra("t2", item.tHighValue)
        intent.putExtra("m1", item.mSpringValue)
        intent.putExtra("m2", item.mSummerValue)
        intent.putExtra("m3", item.mAutumnValue)
        intent.putExtra("m4", item.mWinterValue)
        intent.putExtra("l1", item.lSpringValue)
        intent.putExtra("l2", item.lSummerValue)
        intent.putExtra("l3", item.lAutumnValue)
        intent.putExtra("l4", item.lWinterValue)
        startActivity(intent)
    }

    companion object {
        /**
         * TRUE_CODE is both the value of the task and done flags in the response and the status
         * handed to the finished adapter. FALSE_CODE is handed to the unfinished adapter.
         */
        val TRUE_CODE = "1"
        val FALSE_CODE = "2"
        /**
         * The tab numbers are sent as ConfirmDailyMaintenanceParam.tab, and initRadioGroup maps
         * each radio button to one of them.
         */
        val TAB_FERTILIZER = 1
        val TAB_WATER = 2
        val TAB_SHADING = 3
        val TAB_TEMPERATER = 4
        /**
         * This lives in the companion object, so it is shared by every instance of this fragment
         * and outlasts any single view. It starts at TAB_FERTILIZER.
         */
        var chosenTab = TAB_FERTILIZER             // 选中的tab  1-fertilizer 2-water 3-shading 4-temperater
    }
}
