/*
 * Drives the home tab. When the fragment is created it loads the banner and, for a logged-in user,
 * the plant list, gateway values and unread-notice count over HTTP; each reply checks again that
 * the view still exists before it touches it. The plants live in the shared companion list as
 * '+'-joined records: a reply fills that list, and initView rebuilds the RecyclerView from it with
 * a fresh adapter. Reloads come from pull-to-refresh, mHomeMsgHandler messages, EventBus events
 * and a finished login. The radio group switches between the gallery and child pages that are
 * created on first use and kept in pages.
 */
package com.example.bottomnavigation.function.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.BannerBean
import com.example.bottomnavigation.bean.GwInfoBean
import com.example.bottomnavigation.event.JumpItemEvent
import com.example.bottomnavigation.event.RefreshMessageEvent
import com.example.bottomnavigation.event.ScrollFlowerGalleryEvent
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.dialog.GuideDialog
import com.example.bottomnavigation.function.flowergallery.FlowerWords2Frag
import com.example.bottomnavigation.function.flowergallery.FlowersWordsFrag
import com.example.bottomnavigation.function.flowergallery.TodayConservationFrag
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import com.example.bottomnavigation.function.plantinfo.PlantDetail2
import com.example.bottomnavigation.function.profile.MaintainNoticeActivity
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetGwInfoParam
import com.example.bottomnavigation.param.GetSliderListParam
import com.example.bottomnavigation.utils.TurnDataUtil
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLEncoder
import kotlin.jvm.internal.Ref

/**
 * The home tab 花廊: the user's plant gallery under the gallery banner and the other growers'
 * flower words, with pages for today's care, plant notes and flower words, and the entry to the care notices.
 * Other screens ask it to reload through mHomeMsgHandler.
 */
class HomeFragment : BaseFragment() {

    /**
     * mHomeMsgHandler and list are static, so other screens and adapters can reach the current
     * fragment's handler and plant records without holding the fragment; both are only meaningful
     * while a HomeFragment is alive.
     */
    companion object {
        val TAG: String = HomeFragment::class.java.simpleName
        /** what 1 reload; 2 (arg1 plant) sensor bound; 3 (arg1 plant) cycle changed; 4 (arg1 plant) thresholds changed. */
        var mHomeMsgHandler: Handler? = null
        /** The gallery's plants, each a '+'-joined record of 32 fields (PlantListResponseHandler). */
        var list: ArrayList<String>? = ArrayList()
    }

    /** The banner pictures' addresses; banners holds their pages. */
    var bannerList: List<String>? = null
    /**
     * banners and bannerList keep the same order, because bannerList is mapped from banners, so
     * one index picks both a picture and its link.
     */
    private var banners: List<BannerBean> = ArrayList()
    var mIsPullDownRefresh = false
    /**
     * Child pages keyed by radio button id; each is created on first show and afterwards only
     * hidden or shown, so its state survives switching.
     */
    private var pages = HashMap<Int, Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The handler runs on the main looper, so a message sent from any screen or thread reloads
        // the gallery on the UI thread.
        mHomeMsgHandler = Handler(Looper.getMainLooper()) { msg -> handleHomeMessage(msg); true }
        // Registering only when not yet registered avoids EventBus rejecting a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        rv_hualang.layoutManager = LinearLayoutManager(requireContext())
        // With nested scrolling off, the list scrolls together with home_scroll as one page rather
        // than inside it.
        rv_hualang.isNestedScrollingEnabled = false
        refreshLayoutHualang.setOnRefreshListener {
            // The flag tells initView to stop the pull-down spinner once the reply arrives.
            mIsPullDownRefresh = true
            loadPlantList()
        }
        iv_home_message.setOnClickListener(this)
        rg_home.setOnCheckedChangeListener { _, checkedId -> showPage(checkedId) }
        // After a recreation the fragment manager has already restored the words strip; adding it
        // only when it is absent prevents a second copy.
        if (childFragmentManager.findFragmentById(R.id.home_words_strip) == null)
            childFragmentManager.beginTransaction().add(R.id.home_words_strip, FlowersWordsFrag()).commitNowAllowingStateLoss()
        loadBanner()
        loadPlantList()
        showGuideOnce()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) showGuideOnce()
    }

    /** The first-use guide over the gallery, once after a login (the login sets isFirstUserLogin "1"). */
    private fun showGuideOnce() {
        if (!GlobalValues.bHasLogined || GlobalValues.isFirstUserLogin != "1") return
        // The flag is cleared and saved to the same preferences restoreLogin reads at start,
        // before the dialog shows, so the guide appears only once even if the user leaves at once.
        GlobalValues.isFirstUserLogin = "0"
        requireContext().getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit()
            .putString("isFirstUserLogin", GlobalValues.isFirstUserLogin).apply()
        GuideDialog.getDialog().show(childFragmentManager)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_home_message -> {
                // The dot is hidden as soon as the notices open; loadUnreadNotices shows it again
                // on a later reload if unread notices remain.
                iv_home_message_dot.visibility = View.GONE
                startActivity(Intent(activity, MaintainNoticeActivity::class.java))
            }
        }
    }

    private fun handleHomeMessage(msg: Message) {
        when (msg.what) {
            // Every message leads to a full reload, because the server sends the plant records
            // back with their readings, warnings and plan already worked out.
            1 -> loadPlantList()
            2 -> {
                // a sensor now reads this plant: its readings and the free sensors changed
                Log.i(TAG, "sensor bound to plant ${msg.arg1}")
                loadPlantList()
            }
            // the server works out the plant's plan and warnings from the new cycle or thresholds
            3, 4 -> loadPlantList()
        }
    }

    /** Shows the gallery, or the page of today's care, of plant notes or of flower words over it. */
    private fun showPage(checkedId: Int) {
        val transaction = childFragmentManager.beginTransaction()
        // Every cached page is hidden first, so at most one page is visible; choosing the gallery
        // hides the page container instead of a page.
        for (page in pages.values) transaction.hide(page)
        if (checkedId == R.id.rb_home_gallery) {
            home_page_container.visibility = View.GONE
            refreshLayoutHualang.visibility = View.VISIBLE
        } else {
            // A page is created only for an id not yet in pages; any id other than today or notes
            // falls through to the flower words page.
            val page = pages[checkedId] ?: (when (checkedId) { R.id.rb_home_today -> TodayConservationFrag(); R.id.rb_home_note -> PlantNoteFragment(); else -> FlowerWords2Frag() }).also {
                pages[checkedId] = it
                transaction.add(R.id.home_page_container, it)
            }
            transaction.show(page)
            refreshLayoutHualang.visibility = View.GONE
            home_page_container.visibility = View.VISIBLE
        }
        // commitNowAllowingStateLoss applies the switch at once and does not throw when called
        // after the state has been saved.
        transaction.commitNowAllowingStateLoss()
    }

    /** From a flower word's plant: back to the gallery. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollFlowerGallery(event: ScrollFlowerGalleryEvent) {
        // Checking the gallery button makes the radio listener call showPage, which shows
        // refreshLayoutHualang before the scroll to the list's top; the safe calls skip all of
        // this when the view is gone.
        rg_home?.check(R.id.rb_home_gallery)
        home_scroll?.scrollTo(0, rv_hualang.top)
    }

    /** The care notices changed: show the dot while there are unread ones. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshMessage(event: RefreshMessageEvent) {
        loadUnreadNotices()
    }

    /** A points quest asks for the plant notes page (its write-a-note and share-a-note quests start there). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJumpItem(event: JumpItemEvent) {
        (activity as? MainActivity)?.findViewById<android.support.design.widget.BottomNavigationView>(R.id.navigation)
            ?.selectedItemId = R.id.navigation_home
        // Setting the bottom navigation item first lets MainActivity's listener show this tab;
        // checking the notes button then opens the notes page through showPage.
        rg_home?.check(R.id.rb_home_note)
    }

    private fun loadBanner() {
        HttpRequest.httpGet(requireActivity(), GetSliderListParam(GetSliderListParam.FlowerGallery), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // A null result from turnToList leaves an empty banner list rather than keeping
                // the old banners.
                banners = TurnDataUtil.turnToList(response, BannerBean::class.java) ?: ArrayList()
                // The picture addresses are built from each banner's imageId at 500 by 500, in the
                // same order as banners.
                BannerListReference(this@HomeFragment).set(banners.map { "http://app.example/image.aspx?id=${it.imageId}&width=500&height=500" })
                showBanner()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.e(TAG, "banner: $errorMessage")
            }
        })
    }

    private fun showBanner() {
        // Nothing is shown while bannerList is still null.
        val images = bannerList ?: return
        // The reply may arrive after the view has been destroyed.
        if (view == null) return
        banner_hualang.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
        // The pages are the indices 0..n-1, not the addresses; BannerHolder looks each index up in
        // both bannerList and banners. For example, three pictures give pages 0, 1 and 2, and the
        // page dots show only when there is more than one.
        banner_hualang.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): Holder<*> = BannerHolder(itemView)
            override fun getLayoutId() = R.layout.item_home_banner
        }, images.indices.toList()).setPointViewVisible(images.size > 1)
    }

    private inner class BannerHolder(itemView: View) : Holder<Int>(itemView) {
        override fun initView(itemView: View) {}
        override fun updateUI(data: Int) {
            val image = itemView.findViewById<ImageView>(R.id.iv_home_banner)
            Glide.with(itemView.context).load(bannerList!![data]).into(image)
            image.setOnClickListener {
                val intent = Intent(activity, HuadianItemDetail::class.java)
                // The banner's own url gets "&nav=true" appended before the detail screen opens
                // it.
                intent.putExtra("huadian_url", "http://app.example/" + banners[data].url + "&nav=true")
                startActivity(intent)
            }
        }
    }

    /** Asks for the user's plants; PlantListResponseHandler fills list and calls initView. */
    fun loadPlantList() {
        if (view == null) return
        // Without a login there are no plants to ask for: the list is emptied and initView shows
        // the sign-in prompt instead.
        if (!GlobalValues.bHasLogined) {
            list?.clear()
            initView()
            return
        }
        // Each reload also refreshes the gateway values and the notice dot.
        loadGateway()
        loadUnreadNotices()
        try {
            // The id and token are URL-encoded, so characters such as '&' or '+' in them cannot
            // break the form body; type is sent with an empty value.
            Fuel.post("http://app.example/mobile.ashx")
                .body("operationCode=GetPlantList" +
                        "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                        "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                        "&type=")
                .response { request, response, result ->
                    if (view == null) return@response
                    // the handler appends: start from an empty list
                    list?.clear()
                    PlantListResponseHandler(this).invoke(request, response, result)
                }
        } catch (e: Exception) {
            // Only an exception thrown while the request is being built is caught here; reply
            // problems are handled inside the handler.
            Log.e(TAG, "getPlantList: " + e.message)
        }
    }

    /** The user's flower box and its free sensors decide where binding a sensor leads. */
    private fun loadGateway() {
        HttpRequest.httpGet(requireActivity(), GetGwInfoParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                val gateways = TurnDataUtil.turnToList(response, GwInfoBean::class.java)
                // With no gateway in the reply, the globals reset to an empty id and "0" free
                // sensors, so values from an earlier reply do not linger.
                if (gateways.isNullOrEmpty()) {
                    GlobalValues.gwIdFromHardware = ""
                    GlobalValues.unbindPlantSensorSize = "0"
                } else {
                    // With several gateways the last one in the reply decides; missing fields fall
                    // back to "" and "0".
                    GlobalValues.gwIdFromHardware = gateways.last().gwHardwareId ?: ""
                    GlobalValues.unbindPlantSensorSize = gateways.last().unbindPlantSensorSize ?: "0"
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.e(TAG, "gateway: $errorMessage")
            }
        })
    }

    private fun loadUnreadNotices() {
        if (!GlobalValues.bHasLogined) return
        Fuel.post("http://app.example/mobile.ashx")
            .body("operationCode=GetMaintainNotice&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&lastId=0&type=1")
            .response { _, response, _ ->
                if (response.statusCode != 200 || view == null) return@response
                // resultMsg is itself a JSON string inside the reply, so it is parsed a second
                // time.
                val json = Json(String(response.data)).obj()
                if (json.getString("retVal") != "1") return@response
                val result = Json(json.getString("resultMsg")).obj()
                // Unread tasks and warnings are added together; for example, 0 tasks and 2
                // warnings give 2 and show the dot, while 0 and 0 hide it.
                val unread = result.getInt("unreadTaskCount") + result.getInt("unreadWarningCount")
                iv_home_message_dot.visibility = if (unread > 0) View.VISIBLE else View.GONE
            }
    }

    /** Shows the plants of list (called when the list was filled). */
    fun initView() {
        if (view == null) return
        // Only a pull-down reload started the spinner, so only that case finishes it and resets
        // the flag.
        if (mIsPullDownRefresh) {
            mIsPullDownRefresh = false
            refreshLayoutHualang.finishRefresh()
        }
        val plants = list ?: ArrayList()
        // The empty text depends on the login (no plants, or a sign-in prompt), and it shows only
        // when the list is empty.
        tv_hualang_empty.text = getString(if (GlobalValues.bHasLogined) R.string.home_no_plants else R.string.home_sign_in_first)
        tv_hualang_empty.visibility = if (plants.isEmpty()) View.VISIBLE else View.GONE
        // The adapter holds the same list object, not a copy, so later changes to the shared list
        // reach the rows once they are rebound.
        val adapter = KotlinRecycleAdapter(requireContext(), plants)
        adapter.setOnKotlinItemClickListener(NoOpItemClickListener())
        rv_hualang.adapter = adapter
    }

    /** Shows how many plants need care, under the banner. */
    fun initView2() {
        if (view == null) return
        val plants = list ?: ArrayList()
        // A plant counts as warned when any of fields 12 to 15 is not "0". For example, warnings
        // 0,1,0,0 count it and 0,0,0,0 do not; a record with fewer than 16 fields is never
        // counted.
        val warned = plants.count { record ->
            val fields = record.split("+")
            fields.size > 15 && (fields[12] != "0" || fields[13] != "0" || fields[14] != "0" || fields[15] != "0")
        }
        tv_hualang_count.text = getString(R.string.home_plant_count, plants.size, warned)
    }

    /** Deletes the plant; the gallery reloads through the handler (any instance may call this). */
    fun delAItemOfPlantList(plantId: Int, position: Int) {
        // The local removal happens only if the row at position still starts with the id and '+'.
        // For example, id 42 removes "42+Rose+…" but not "421+…", so a list that was reloaded
        // meanwhile is not cut at the wrong row.
        post("operationCode=PlantListDelPlant&id=$plantId", "删除成功") {
            val plants = list
            if (plants != null && position in plants.indices && plants[position].startsWith("$plantId+")) plants.removeAt(position)
        }
    }

    /** Frees the plant's sensor (dataList: the plant's record fields, the id first). */
    fun unbindAItemOfPlantList(position: Int, dataList: ArrayList<*>) {
        // The first record field is the plant id. The success step only logs, because the reload
        // that post triggers redraws the row.
        post("operationCode=SensorPlantUnbind&plantId=" + URLEncoder.encode(dataList[0].toString(), "UTF-8"), "解除绑定成功") {
            Log.i(TAG, "unbound the sensor of item $position")
        }
    }

    /** Sends a plant change, tells the outcome, and has the gallery reload on success. */
    private fun post(body: String, done: String, onSuccess: () -> Unit) {
        // The application context is used, not the fragment's, so the reply can still toast after
        // this fragment is detached.
        val context: Context = MainApplication.getInstance()
        Fuel.post("http://app.example/mobile.ashx")
            .body(body + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
            .response { _, response, _ ->
                if (response.statusCode != 200) {
                    // On a non-200 reply the message is shown and neither onSuccess nor the reload
                    // runs.
                    GlobalValues.showResponseMsg(response, context)
                    return@response
                }
                val json = Json(String(response.data)).obj()
                // On retVal "1", the local change runs first, then the toast, then message 1 asks
                // whichever HomeFragment set mHomeMsgHandler to reload; if the handler is null, no
                // reload happens. Any other retVal shows the server's errMsg.
                if (json.getString("retVal") == "1") {
                    onSuccess()
                    Toast.makeText(context, done, Toast.LENGTH_SHORT).show()
                    mHomeMsgHandler?.sendEmptyMessage(1)
                } else {
                    Toast.makeText(context, json.getString("errMsg"), Toast.LENGTH_SHORT).show()
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // back from the login the expired session led to
        if (requestCode == GlobalValues.USER_LOGIN) loadPlantList()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        // Clearing the static handler means later posts and other screens send nothing to a
        // destroyed fragment, since their calls go through a null-safe reference.
        mHomeMsgHandler = null
        super.onDestroy()
    }

    /** The gallery's rows: picture, name, readings, warnings, the week's care, and the plant's menu. */
    class KotlinRecycleAdapter(mContext: Context, private val list: ArrayList<String>?) :
        RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {

        /**
         * Kept only to inflate rows, load pictures and start screens; it is the context the
         * fragment passed in.
         */
        var context: Context? = mContext
        /**
         * Called with the bound position on every row tap, before the detail screen opens.
         */
        var itemClickListener: IKotlinItemClickListener? = null

        /**
         * Looks up the row's views once, when the holder is created, rather than on every bind.
         */
        class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val image: ImageView = itemView.findViewById(R.id.iv_hualang_plant)
            val name: TextView = itemView.findViewById(R.id.tv_hualang_name)
            val readings: TextView = itemView.findViewById(R.id.tv_hualang_readings)
            val warning: TextView = itemView.findViewById(R.id.tv_hualang_warning)
            val plan: TextView = itemView.findViewById(R.id.tv_hualang_plan)
            val menu: TextView = itemView.findViewById(R.id.tv_hualang_menu)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder =
            MyHolder(LayoutInflater.from(context).inflate(R.layout.item_hualang, parent, false))

        /**
         * A null list shows no rows.
         */
        override fun getItemCount(): Int = list?.size ?: 0

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            // Each record is split on '+' into the fields listed below; binding and openDetail
            // read fields up to index 30, so a record needs at least 31 fields.
            val dataList = ArrayList(list!![position].split("+"))
            // 0 id 1 name 2 bitmap 3 note 4 t 5 l 6 m 7 v 8 waterCycle 9 fertilizerCycle 10 bAddCyclePlan
            // 11 bPlantHasSensor 12-15 warnings t l m cycle 16 sevenDayPlan 17 sensorStatus 18 growStatus 19 alias
            // 20-21 t low/high 22-25 m 26-29 l (spring..winter) 30 fertilizer 31 time
            val plantId = dataList[0]
            val hasSensor = dataList[11] == "1"
            holder.name.text = dataList[1]
            Glide.with(context!!).load("http://app.example/image.aspx?id=" + dataList[2] + "&width=300&height=300").into(holder.image)
            // Readings show only when field 11 is "1"; field 17 equal to "online" picks the online
            // label, and any other value the offline one.
            holder.readings.text = if (hasSensor)
                "温度 ${dataList[4]}℃  光照 ${dataList[5]}lux  湿度 ${dataList[6]}%  (${if (dataList[17] == "online") "在线" else "离线"})"
            else "未绑定花棒"
            // Field 12 maps "1" to too hot and "2" to too cold, while fields 13 to 15 react only
            // to "1"; other values add nothing, and with no warnings the row is hidden.
            val warnings = ArrayList<String>()
            if (dataList[12] == "1") warnings.add("温度过高")
            if (dataList[12] == "2") warnings.add("温度过低")
            if (dataList[13] == "1") warnings.add("光照过强")
            if (dataList[14] == "1") warnings.add("土壤太干")
            if (dataList[15] == "1") warnings.add("该浇水/施肥了")
            holder.warning.text = warnings.joinToString("  ")
            holder.warning.visibility = if (warnings.isEmpty()) View.GONE else View.VISIBLE
            holder.plan.text = planText(dataList[16])
            holder.itemView.setOnClickListener {
                itemClickListener?.onItemClickListener(position)
                openDetail(dataList)
            }
            holder.menu.setOnClickListener {
                val items = Ref.ObjectRef<Array<String>>()
                // The first menu entry follows the sensor state (unbind when the plant has a
                // sensor, bind otherwise), and the second deletes; the adapter, entries, position,
                // record and id all go to PlantItemActionListener.
                items.element = arrayOf(if (hasSensor) "解除花棒" else "绑定花棒", "删除植物")
                AlertDialog.Builder(context!!)
                    .setTitle(dataList[1])
                    .setItems(items.element, PlantItemActionListener(this, items, position, dataList, plantId))
                    .show()
            }
        }

        /** The week's care from sevenDayPlan, today first. */
        private fun planText(plan: String): String {
            // Each character of sevenDayPlan is one day counted from today: '1' is water, '2'
            // fertilize, '3' both, and anything else means no care. For example, "0102000" gives
            // "1天后浇水，3天后施肥", and a plan with no 1–3 gives the no-plan text.
            val days = plan.mapIndexedNotNull { day, c ->
                val what = when (c) { '1' -> "浇水"; '2' -> "施肥"; '3' -> "浇水施肥"; else -> null }
                what?.let { (if (day == 0) "今天" else "${day}天后") + it }
            }
            return if (days.isEmpty()) "本周没有养护计划" else days.joinToString("，")
        }

        private fun openDetail(dataList: List<String>) {
            val intent = Intent(context, PlantDetail2::class.java)
            intent.putExtra("plant_input_type", "0")
            intent.putExtra("plant_id", dataList[0])
            intent.putExtra("plant_name", dataList[1])
            intent.putExtra("plant_icon", dataList[2])
            intent.putExtra("plant_note", dataList[3])
            intent.putExtra("plant_t", dataList[4])
            intent.putExtra("plant_l", dataList[5])
            intent.putExtra("plant_m", dataList[6])
            intent.putExtra("plant_f", dataList[30])
            // Empty cycles are sent as "0"; fields 7, 10, 17, 18 and 31 are not passed to the
            // detail screen.
            intent.putExtra("water_cycle", dataList[8].ifEmpty { "0" })
            intent.putExtra("fertilizer_cycle", dataList[9].ifEmpty { "0" })
            intent.putExtra("plant_has_sensor", dataList[11])
            intent.putExtra("plant_warning_t", dataList[12])
            intent.putExtra("plant_warning_l", dataList[13])
            intent.putExtra("plant_warning_m", dataList[14])
            intent.putExtra("plant_warning_w_s", dataList[15])
            intent.putExtra("plant_seven_day_plan", dataList[16])
            intent.putExtra("alias", dataList[19])
            intent.putExtra("t1", dataList[20])
            intent.putExtra("t2", dataList[21])
            intent.putExtra("m1", dataList[22])
            intent.putExtra("m2", dataList[23])
            intent.putExtra("m3", dataList[24])
            intent.putExtra("m4", dataList[25])
            intent.putExtra("l1", dataList[26])
            intent.putExtra("l2", dataList[27])
            intent.putExtra("l3", dataList[28])
            intent.putExtra("l4", dataList[29])
            context?.startActivity(intent)
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }
    }
}
