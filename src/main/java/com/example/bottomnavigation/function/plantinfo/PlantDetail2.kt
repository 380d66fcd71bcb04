/*
 * Shows one plant's detail screen and keeps it in step with the server. The screen covers live
 * readings and warning tips, seasonal thresholds that can be edited and saved, a monthly care
 * calendar, water and fertilizer cycle picking, a chat group entry, related reading and a 72-slot
 * history chart. onCreate runs initDataOnly, then initViewAndEvent to attach listeners, then
 * initData, which reads the intent extras before any request is built because plantID, mInputtype
 * and bHasSensor shape every later call. Request callbacks write shared fields such as the
 * threshold strings, their curSeason copies and the chart lists, and later taps and drags read
 * them back. The nested adapter renders the "+"-joined article strings that parseRelatedArticle
 * builds.
 */
package com.example.bottomnavigation.function.plantinfo

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.GlobalValues.Companion.handleErrMsg
import com.example.bottomnavigation.extension.GlobalValues.Companion.showResponseMsg
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.google.gson.JsonParser
import com.haibin.calendarview.CalendarView
import java.net.URLEncoder
import java.util.ArrayList
import org.json.JSONObject
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.example.bottomnavigation.event.ScrollFlowerGalleryEvent
import com.example.bottomnavigation.function.flowergallery.ChatAct
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.function.profile.ProfileFeedbackActivity
import com.example.bottomnavigation.utils.MyMarkerView
import com.example.bottomnavigation.utils.RoundImageView
import com.example.bottomnavigation.utils.ToastShow
import com.example.bottomnavigation.utils.Util
import com.github.kittinunf.fuel.core.Response
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.haibin.calendarview.Calendar
import java.io.UnsupportedEncodingException
import java.lang.reflect.Field
import java.net.HttpURLConnection
import kotlinx.android.synthetic.main.activity_plant_detail2.*
import org.jetbrains.anko.find

/**
 * The activity implements the picker value, scroll and formatter callbacks and the calendar select
 * and year callbacks itself, so initNP and initMonthCalender can register this activity directly.
 * Taps arrive through the onClick override, which first calls the base class version.
 */
class PlantDetail2 : ToolBarActivity(),
    NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener,
    NumberPicker.Formatter, CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener {
    /**
     * Rebuilt by initView each time related reading is parsed with at least one row. It keeps a
     * reference to the companion list object, not a copy.
     */
    private var adapter: KotlinRecycleAdapter? = null
    private val TAG = PlantDetail2::class.java.simpleName
    /**
     * Width in pixels of one of the 72 chart slots. getLineChartSize sets it after chart data is
     * applied, and onChartTranslate divides the touch offset by it.
     */
    private var piece = 0f
    private var xLeft = 0f //触点与左图标横坐标
    private var xMiddle = 0f //触点与中间图标横坐标
    private var xRight = 0f //触点与右图标横坐标

    /**
     * The last chart highlight. It stays null until a value is tapped or setHighlight runs, and
     * onChartTranslate only moves the highlight while it is non-null.
     */
    private var mLastHighlight: Highlight? = null

    /**
     * The cycle value chosen in the picker. initNP seeds it from the shown label and onValueChange
     * updates it. setWaterCycle, setFertilizerCycle and setMsgToActivity all read it.
     */
    private var mCurCircleValue = 0

    /**
     * Filled from the same plant_id extra as plantID. getHistoryRecord sends it as the sensor id.
     */
    private var mSensorId = ""
    private var bHasSensor: String = "0"      //植物是否有传感器
    /**
     * Sent as the plant or sensor id in every request on this screen. It is also turned into an
     * Int with toInt() for the home screen messages, so it must hold a decimal integer when those
     * messages are built.
     */
    private var plantID = ""
    private var plantID2 = ""
    private var plantID3 = ""
    private var plantID4 = ""
    private var url2 = ""
    private var url3 = ""
    private var url4 = ""
    private var plantName = ""
    /**
     * Image id for the header picture. It is set to an empty string when the plant_icon extra is
     * absent.
     */
    private var mPlantIcon: String = ""
    /**
     * Input type from the plant_input_type extra. "3" makes setUserId send mUserId and keeps the
     * tip labels plain. "5" hides several sections and skips the warning checks. "0" or "4" choose
     * between the feedback and mail screens in onClick.
     */
    private var mInputtype = ""

    /**
     * Read only by setUserId, and only when mInputtype is "3". It stays empty when no user_id
     * extra is passed.
     */
    private var mUserId: String = ""
    private var mUserName: String = ""
    /**
     * Group id from the GetFlowerGroup reply. It stays empty until that request succeeds, and the
     * chat screen is opened with whatever value it holds at tap time.
     */
    private var mGroupId = ""


    //绑定植物环
    //1, 绑定的植物
    //2, 自动绑定成功的云标签植物
    //3, 自动绑定失败的植物
    //4, 没有绑定手机的植物
    private var mCircleType = 1
    /**
     * Season index 0 to 3 for the tab on screen. It picks which of m1..m4 and l1..l4 fill the edit
     * fields, which slot modifyGrowData overwrites, and which values setCurWarningValue copies for
     * warnings.
     */
    private var mSeasonType = 0


    /**
     * Passed as the flag parameter of the RequestSensorData call, both at start-up and after a
     * threshold save.
     */
    private val APP_SERVER = 1

    /**
     * Warning flags copied from the latest sensor reply, replacing the "0" defaults. For moisture
     * and light only "1" triggers a warning. Temperature also uses "2" to select its second
     * warning text.
     */
    private var bMoistureWarning = "0"
    private var bLightWarning = "0"
    private var bTemperWarning = "0"

    /**
     * Kept in the companion object, so the recycler view reference and the article list are shared
     * by every instance of this screen class. parseRelatedArticle clears the list before refilling
     * it.
     */
    companion object {
        private var mRecyclerView: RecyclerView? = null
        private var list = ArrayList<String>()
    }


    /**
     * Type codes passed to showTMLWarning and showTMLOK. They pick which tip label changes:
     * temperature, moisture, light or fertility.
     */
    private val TYPE_T = "1"
    private val TYPE_M = "2"
    private val TYPE_L = "3"
    private val TYPE_F = "4"
    /**
     * Tip texts indexed by warning flag. showTMLOK always shows index 0. showTMLWarning uses the
     * flag for indexes 1 and 2 for temperature and fertility, but always shows index 1 for
     * moisture and light.
     */
    private val T = arrayOf("温度正常", "温度过高", "温度过低")
    private val M = arrayOf("湿度正常", "湿度过低")
    private val L = arrayOf("光照正常", "光照过高")
    private val F = arrayOf("肥力正常", "肥力过高", "肥力过低")

    /**
     * Indexed by calendar flag: 0 for no task, 1 for water, 2 for fertilizer and 3 for both. This
     * matches the digits read by showPlanTip2 and the mapping in dayTipInfo().
     */
    private val planTipInfo = arrayOf(
        "今日无养护任务",
        "今天是浇水日",
        "今日是施肥日",
        "今天是浇水和施肥日"
    )
    /**
     * The function dayTipInfo() shares this array's name. A call with parentheses reaches the
     * function, and an index such as dayTipInfo[0] reaches the array used as calendar scheme text.
     */
    private val dayTipInfo = arrayOf("水", "肥", "兼")           //今日的养护任务设置: 1：浇水， 2：施肥， 3:浇水和施肥

    /**
     * Chart series for one history load, with each slot placed by the record's time value. They
     * hold temperature, moisture, light scaled for drawing, raw light for display, and the words
     * for each slot. copyTLMData2other sizes all five lists and parseTLM fills them in parallel.
     */
    private val yValsDayT = ArrayList<Entry>()
    private val yValsDayM = ArrayList<Entry>()
    private val yValsDayL = ArrayList<Entry>()
    private val yValsDayL_bak = ArrayList<Entry>()
    private val yValsDayWords = ArrayList<DataWordsContent>()
    /**
     * Time labels handed to the marker view. setTextLableTime appends 72 labels for each history
     * load.
     */
    private val timeHourAndMinute = ArrayList<String>()
    /**
     * Chart slot last picked by a tap, a drag or setHighlight. It starts at 36 and becomes 71 once
     * history data has been drawn.
     */
    private var selectedIndex = 36


    /**
     * Threshold strings kept as text. t1 and t2 are the low and high temperature shared by all
     * seasons. m1..m4 and l1..l4 are the moisture and light values for seasons 0 to 3, which
     * setGrowData sends as the spring to winter fields. Each starts as "0" until an intent extra
     * or a save replaces it.
     */
    private var t1 = "0"
    private var t2 = "0"
    private var m1 = "0"
    private var m2 = "0"
    private var m3 = "0"
    private var m4 = "0"
    private var l1 = "0"
    private var l2 = "0"
    private var l3 = "0"
    private var l4 = "0"


    /**
     * Day hint for the calendar tip. It is 0 on the first load, and onMonthChange later sets it to
     * 1 or 2. initMonthCalenderData reads the first day's flag when it is 1 and today's flag
     * otherwise.
     */
    private var mCurDay = 0
    /**
     * Year and month of the calendar page on screen. getMonthlyCalendar's callback reads them when
     * the reply arrives, so the marks are drawn into whichever month is current at that moment.
     */
    private var mCurMonth = 0
    private var mCurYear = 0
    private var mYear = 0

    /**
     * Thresholds the warning checks use, kept apart from t1..l4. Typed edits therefore change
     * warnings only after setTML or a successful save copies them over.
     */
    private var curSeasonT1 = "0"
    private var curSeasonT2 = "0"
    private var curSeasonM = "0"
    private var curSeasonL = "0"

    /**
     * Four default rows created by initDataOnly, one for each index 0 to 3.
     */
    private val valArrayTML = ArrayList<DataClassTML>()

    /**
     * Fertility band checked by fertilizerOKOrWarning. Values from 200 to 3000 inclusive count as
     * normal.
     */
    private val VALUE_F_MIN = 200
    private val VALUE_F_MAX = 3000

    /**
     * Latest fertility reading as an integer. -1 stands for no reading; it falls outside every
     * branch of fertilizerOKOrWarning and leaves the fertility tip as it is.
     */
    private var mCurValue_f: Int = -1


    /**
     * setContentView runs before any view lookup. The steps then run in a fixed order: default
     * rows, then listeners, then intent data and requests, so the views and listeners are in place
     * before any callback writes to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_detail2)
        super.onCreate(savedInstanceState)
        initDataOnly()
        initViewAndEvent()
        initData()
    }

    /**
     * Every row gets the same default strings, and only the index differs.
     */
    private fun initDataOnly() {
        for (i in 0..3) {
            val vTML = DataClassTML(i, "5", "35", "5", "25000")
            valArrayTML.add(vTML)
        }
    }


    /**
     * Sizes the header image, reads the intent, prepares the calendar and then starts the
     * requests. The sensor-only calls depend on bHasSensor, which initDataIntent sets, so the
     * intent must be read first.
     */
    @SuppressLint("NewApi")
    private fun initData() {
        val wm = windowManager
        // The display width is in pixels, and the windowManager!! dereference throws if no window
        // manager is available.
        val d = wm!!.defaultDisplay
        val width = d.width
        val imageView = findViewById<ImageView>(R.id.iv_plant_image)
        val layoutParams = imageView.layoutParams
        // The header height is three quarters of the display width less 40. For example, a width
        // of 1080 gives (1080 - 40) * 3 / 4 = 780 pixels. The params object is changed in place.
        layoutParams.height = (width - 40) * 3 / 4
        // Must run before every request below, because they read plantID, mSensorId, mInputtype
        // and bHasSensor.
        initDataIntent()
        initMonthCalender()
        // History, live readings and the season thresholds only load when the plant_has_sensor
        // extra was "1".
        if (bHasSensor.equals("1")) {
            getHistoryRecord("0")
            sendRequestToServer(APP_SERVER)
            initWarningData()
        }
        // Every plant gets its care calendar, group info and related reading, with or without a
        // sensor.
        getMonthlyCalendar(GlobalValues.getCurYearMonthDay2())
        getFlowerGroup()
        getRelatedArticle()

    }

    //get plant detail
    private fun getRelatedArticle() {
        // Posts the related-reading request for plantID. The try only covers building and starting
        // the request, so an exception raised later inside the response callback is not caught
        // here.
        try {
            Fuel.post("http://app.plantcare.example/mobile.ashx")
                .body(
                    "operationCode=GetPlantDetailRelatedReading" + "&userId=" + setUserId() + "&userToken=" + URLEncoder.encode(
                        GlobalValues.userLoginToken,
                        "UTF-8"
                    ) +
                            "&plantId=" + URLEncoder.encode(plantID, "UTF-8")
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        // A non-200 status goes to showResponseMsg without the body being read.
                        showResponseMsg(response, this)
                    } else {
                        // retVal is read with getString, so a body without that key throws inside
                        // the callback.
                        val jsonRet =
                            Json((response.data).toString(charset("UTF-8"))).obj().getString("retVal")
                        when (jsonRet) {
                            "1" -> {
                                // The body is decoded again and resultMsg is read with optString,
                                // which gives an empty string when the key is absent.
                                val resultMsg = (response.data).toString(charset("UTF-8"))
                                val message = JSONObject(resultMsg).optString("resultMsg")
                                parseRelatedArticle(message)
                            }
                            else -> {
                                val msg =
                                    Json((response.data).toString(charset("UTF-8"))).obj()
                                        .getString("errMsg")
                                // The calling method's name, taken from the stack, is put in front
                                // of errMsg before handleErrMsg receives it.
                                handleErrMsg(jsonRet, Thread.currentThread().stackTrace[2].methodName + ":" + msg, this)
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            // The exception message is read and then dropped, so a failure while building the
            // request shows nothing.
            e.message
        } finally {
        }
    }

    /**
     * Turns the related-reading reply into "+"-joined strings in the companion list. An optional
     * type "9" row for the plant itself comes first, then one row per reading with type, id,
     * title, images, content and url.
     */
    private fun parseRelatedArticle(resultMsg: String) {
        try {
            // The list is cleared first so repeated loads do not stack duplicate rows.
            list.clear()
            // Both sections are read with optString, so a missing one becomes an empty string. Its
            // later parse then throws into the catch below.
            val plantDetail = JSONObject(resultMsg).optString("plantDetail")
            val relatedReadings = JSONObject(resultMsg).optString("relatedReadings")

            val imageList = JSONObject(plantDetail).optString("plantImageId")
            val abstract = JSONObject(plantDetail).optString("growthHabit")
            if (imageList.length > 0) {
                // The plant row keeps six fields so it splits the same way as the readings. For
                // example, image id "88" with habit text "H" gives "9+88+H+++", which splits into
                // "9", "88", "H" and three empty fields.
                val item = "9" + "+" + imageList + "+" + abstract + "+" + "+" + "+" + ""
                list.add(item)
            }

            // Gson parses the readings array. Each element is then read again with org.json so
            // that optString can supply empty strings for missing keys.
            val jsonParser = JsonParser()
            val jsonElement = jsonParser.parse(relatedReadings)
            val ja =
                jsonElement.asJsonArray
            for (i in 0 until ja.size()) {
                val kotlinRelatedReading = JSONObject(ja?.get(i).toString())
                val id = kotlinRelatedReading.optString("id")
                val type = kotlinRelatedReading.optString("type")
                val title = kotlinRelatedReading.optString("title")
                val imgs = kotlinRelatedReading.optString("imgs")
                val content = kotlinRelatedReading.optString("content")
                val url = kotlinRelatedReading.optString("url")
                // Six fields in the order the adapter and click handler index them: 0 type, 1 id,
                // 2 title, 3 images, 4 content and 5 url.
                val item = "$type" + "+" + "$id" + "+" + "$title" + "+" + "$imgs" + "+" + "$content" + "+" + "$url"
                list.add(item)
            }

            // With no rows the recycler view is left as it was, and no adapter is created.
            if (list.isNotEmpty()) {
                initView()
            }

        } catch (e: Exception) {
            // On a parse failure the list may be left partly filled, and initView is not reached.
            e.printStackTrace()
        }

        }

    private fun initView() {
        // The view reference is stored in the companion field, not in the instance.
        mRecyclerView = findViewById(R.id.rv_related_articles)
        val context = this
        val layoutManager =
            LinearLayoutManager(context)
        layoutManager.orientation =
            RecyclerView.VERTICAL
        mRecyclerView?.layoutManager = layoutManager
        adapter =
            KotlinRecycleAdapter(context, list)
        mRecyclerView?.adapter = adapter
        // The listener is set right after the adapter is created, because the adapter's click
        // handlers dereference it with !! when a row is tapped.
        adapter?.setOnKotlinItemClickListener(object :
            KotlinRecycleAdapter.IKotlinItemClickListener{
                override fun onItemClickListener(position: Int) {

                    // Empty strings are skipped before splitting, so they open nothing.
                    if (list[position].isEmpty()) {
                        return
                    }
                    Log.i(TAG, "position = $position")
                    val item = list[position]
                    // split keeps trailing empty fields, so every row built by parseRelatedArticle
                    // yields six parts, and index 5 exists even when the url is blank.
                    val itemStrArray =
                        item.split("+").toTypedArray()

                    // "9" marks the plant's own detail entry
                    if (itemStrArray[0] == "9") {
                        // The plant row opens the plant page for plantID, not for the id stored in
                        // the row, with type 2 and navigation turned on.
                        val urlXQ =
                            "http://app.plantcare.example/plant_detail.aspx?type=2&id=$plantID&nav=true"
                        val intent =
                            Intent(getContext(), HuadianItemDetail::class.java)
                        intent.putExtra("huadian_url", urlXQ)
                        startActivity(intent)
                        return
                    }

                    // Index 5 holds the url field, and every type other than "9" goes through
                    // goPlantDetail.
                    goPlantDetail(itemStrArray[5])
                }
            })

    }

    private fun goPlantDetail(url: String) {
        // The url from the reply is relative and is appended to the app host. For example,
        // "read.aspx?id=5" becomes the host followed by that path.
        val urlXQ = "http://app.plantcare.example/$url"
        val intent =
            Intent(getContext(), HuadianItemDetail::class.java)
        // The detail screen reads the address from the "huadian_url" extra, the same key the plant
        // row uses.
        intent.putExtra("huadian_url", urlXQ)
        startActivity(intent)

    }


    private fun initWarningData() {
        // The current season index picks which tab is selected. Through setTML, it also picks
        // which threshold slot fills the edit fields and the warning values.
        val curSeason = GlobalValues.getCurSeason()
        // Stored here and set again inside the chosen click method, which then passes it to
        // setTML.
        mSeasonType = curSeason
        Log.i(TAG, "initWarningData: mSeasonType = "+mSeasonType )
        when (curSeason) {
            0 ->
                //春季
                clickSpring()
            1 ->
                //夏季
                clickSummer()
            2 ->
                //秋季
                clickAutumn()
            3 ->
                //冬季
                clickWinter()
            else ->
                //默认春季
                clickSpring()
        }

    }


    /**
     * Posts GetFlowerGroup for plantID. The reply's resultMsg must be a JSON object string holding
     * the group id, plant name, user count and head image list.
     */
    private fun getFlowerGroup() {
        try {
            Fuel.post("http://app.plantcare.example/mobile.ashx")
                .body(
                    "operationCode=GetFlowerGroup" + "&userId=" + setUserId() + "&userToken=" + URLEncoder.encode(
                        GlobalValues.userLoginToken,
                        "UTF-8"
                    ) +
                            "&plantId=" + URLEncoder.encode(plantID, "UTF-8")
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        showResponseMsg(response, this.getContext()!!)
                    } else {
                        val jsonRet =
                            Json((response.data).toString(charset("UTF-8"))).obj().getString("retVal")
                        when (jsonRet) {
                            "1" -> {
                                val resultMsg = (response.data).toString(charset("UTF-8"))
                                // resultMsg is read as a string and parsed again for each field.
                                // The optString reads give empty strings when a key is absent.
                                val groupInfo = Json(resultMsg).obj().getString("resultMsg")
                                val groupId = Json(groupInfo).obj().optString("groupId")
                                // This local plantName hides the field of the same name and only
                                // feeds the group header.
                                val plantName = Json(groupInfo).obj().optString("plantName")
                                val userCount = Json(groupInfo).obj().optString("userCount")
                                val userHeadImageList = Json(groupInfo).obj().optString("userHeadImageList")
                                // The four values go to handleGroupInfo exactly as received,
                                // without conversion.
                                handleGroupInfo(groupId, plantName, userCount, userHeadImageList)

                                }
                            else -> {
                                val msg =
                                    Json((response.data).toString(charset("UTF-8"))).obj()
                                        .getString("errMsg")
                                handleErrMsg(jsonRet, Thread.currentThread().stackTrace[2].methodName + ":" + msg, this.getContext()!!)
                            }
                        }
                    }
                }

        } catch (e: Exception) {
            e.message
        } finally {
        }
    }



    // 获取群组信息
    private fun handleGroupInfo(
        groupId: String,
        plantName: String,
        userCount: String,
        imageList: String
    ) {
        // The group id is stored before any view or parsing work, so it is kept even when the
        // image list cannot be read.
        mGroupId = groupId
        // The count is shown exactly as received, with no number formatting.
        findViewById<TextView>(R.id.tv_person_count).text = userCount
        // The plant name is shown with a fixed "交流群" suffix, e.g. "Rose" is shown as "Rose交流群".
        findViewById<TextView>(R.id.tv_plant_comm_group_name).text = plantName + "交流群"
        // Only strings longer than two characters are parsed, so a bare pair of brackets such as
        // "[]" or an empty string shows no head images and leaves the views as they are.
        if (imageList.length > 2) {
            // image list convert into actual list
            try {
                // The first and last characters are dropped as enclosing brackets, then the rest
                // is split on commas, e.g. "[11,22,33]" becomes "11,22,33" and then three ids,
                // "11", "22" and "33".
                val imageListRe = imageList.substring(1, imageList.length - 1)
                // The pieces are not trimmed, so a space after a comma stays inside the id that is
                // put into the image URL.
                val list2 = imageListRe.split(",")
                // One circle-crop option set is shared by every load in this call. Each image URL
                // asks for a 50x50 picture for the given id.
                var options: RequestOptions = RequestOptions.bitmapTransform(CircleCrop())
                // The number of ids picks how many head-image slots are shown. Only counts 1 to 6
                // are handled, and any larger count only logs the size and loads nothing. Slot N
                // always gets id N-1.
                when (list2.size) {
                    1 -> {
                        // Views are only ever switched to VISIBLE here and never hidden, so slots
                        // shown by an earlier call stay visible after a call with fewer ids.
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                    }
                    2 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image2).visibility = View.VISIBLE

                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[1] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image2))
                    }
                    3 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image2).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image3).visibility = View.VISIBLE
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[1] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image2))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[2] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image3))
                    }
                    4 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image2).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image3).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image4).visibility = View.VISIBLE

                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[1] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image2))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[2] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image3))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[3] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image4))
                    }
                    5 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image2).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image3).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image4).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image5).visibility = View.VISIBLE

                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[1] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image2))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[2] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image3))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[3] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image4))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[4] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image5))
                    }
                    6 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image2).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image3).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image4).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image5).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image6).visibility = View.VISIBLE

                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[1] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image2))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[2] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image3))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[3] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image4))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[4] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image5))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[5] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image6))
                    }
                    else -> Log.i(TAG, "handleGroupInfo: image list size = ${list2.size}")
                }
            } catch (e: Exception) {
                // Any failure while parsing or starting loads is printed and swallowed. Slots made
                // visible before the failure stay visible, and the group name and count already
                // set remain.
                e.printStackTrace()
            }

        }
    }

    /**
     * UTF-8 is always supported, so this declared exception is not expected in practice. It is
     * still declared for Java callers.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun setUserId(): String {
        // An input type of "3" uses this screen's own user id. Any other type uses the global
        // login id.
        return if (mInputtype == "3")
            // The id is URL-encoded as UTF-8 so it can be placed straight into a query string.
            URLEncoder.encode(mUserId, "UTF-8")
        else
            URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
    }

    /**
     * 向服务器发送传感器数据请求，服务器将返回一组监视数据
     */
    private fun sendRequestToServer(flag: Int) {
        try {
            // Asks for live readings, using plantID as the sensor id. The reply overwrites the
            // reading texts that initDataIntent filled from the extras.
            Fuel.post("http://app.plantcare.example/mobile.ashx")
                .body(
                    "operationCode=" + "RequestSensorData" +
                            "&userId=" + setUserId() +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&flag=" + URLEncoder.encode(flag.toString(), "UTF-8") +
                            "&sensorId=" + URLEncoder.encode(plantID, "UTF-8")
                )
                .response { req, res, result ->
                    if (res.statusCode != 200) {
                        // return@response ends the callback, so the body is not parsed after an
                        // error status.
                        GlobalValues.showResponseMsg(res, this@PlantDetail2)
                        return@response
                    }
                    // String(res.data) decodes the body as UTF-8. The reply is parsed again for
                    // each field that follows.
                    val json = Json(String(res.data)).obj().getString("retVal")
                    when (json) {
                        "1" -> {
                            // 返回成功
                            val resMsg = Json(String(res.data)).obj().getString("resultMsg")
                            Log.i(TAG, "sendRequestToServer: " + resMsg)
                            // temper, light and moisture are read with getString and throw when
                            // missing. Fertilizer uses optString and comes back empty instead.
                            val temper = Json(resMsg).obj().getString("temper")
                            val light = Json(resMsg).obj().getString("light")
                            val moisture = Json(resMsg).obj().getString("moisture")
                            val fer = Json(resMsg).obj().optString("fertilizer")
                            // The three flags are kept on the activity. They drive the tips
                            // immediately below and keep their values until the next sensor reply.
                            this.bMoistureWarning = Json(resMsg).obj().optString("bMoistureWarning")
                            this.bLightWarning = Json(resMsg).obj().optString("bLightWarning")
                            this.bTemperWarning = Json(resMsg).obj().optString("bTemperWarning")
                            // 过阈警报
                            if (bTemperWarning == "1") {
                                showTMLWarning(TYPE_T, 1)
                            } else if (bTemperWarning == "2") {
                                showTMLWarning(TYPE_T, 2)
                            }

                            // Only "1" is acted on for moisture and light. Any other value leaves
                            // their tips as they were, so a normal reply does not reset an earlier
                            // warning.
                            if (bMoistureWarning == "1") {
                                showTMLWarning(TYPE_M, 1)
                            }

                            if (bLightWarning == "1") {
                                showTMLWarning(TYPE_L, 1)
                            }
                            // 界面赋值
                            findViewById<TextView>(R.id.tv_T_value).text = "$temper°C"
                            findViewById<TextView>(R.id.tv_M_value).text = "$moisture%"
                            findViewById<TextView>(R.id.tv_L_value).text = "${light}lx"
                            // A missing or "-1" fertility value shows a placeholder and resets the
                            // fertility tip label to its plain text. mCurValue_f keeps its
                            // previous value.
                            if (fer == "-1" || fer.isEmpty()) {
                                findViewById<TextView>(R.id.tv_F_value).text = "-- us/cm"
                                findViewById<TextView>(R.id.tv_f_tip).text = "肥力"
                            } else {
                                findViewById<TextView>(R.id.tv_F_value).text = "$fer" + "us/cm"
                                // A present value must be an integer string. It is only stored
                                // here, and setTMLWarning later checks it through
                                // fertilizerOKOrWarning.
                                mCurValue_f = Integer.parseInt(fer)
                            }
                        }
                        else -> {
                            // 提示错误消息
                            val errMsg = Json(String(res.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(json, Thread.currentThread().stackTrace[2].methodName + ":$errMsg", this)
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Copies the launch extras into fields and views. Each extra is used only when present, so a
     * missing one keeps the field default or the layout's text. The sensor block runs before the
     * input type block because the text chosen for types "0" and "4" depends on bHasSensor.
     */
    @SuppressLint("SetTextI18n")
    private fun initDataIntent() {

        // sensor infomation
        val hasSensor = intent.getStringExtra("plant_has_sensor")
        // Without the extra, the sections keep their layout visibility and bHasSensor stays "0".
        if (hasSensor != null) {
            when (hasSensor) {
                "1" -> {
                    // Marks the plant as having a sensor. This gates the history, live reading and
                    // season steps in initData, and the sensor reload after a threshold save.
                    bHasSensor = "1"
                    // 显示传感器数值
                    findViewById<View>(R.id.include_data_t_m_l).visibility = View.VISIBLE
                    // 显示历史传感数据
                    findViewById<View>(R.id.include_data_history).visibility = View.VISIBLE

                    // （普通植物才有的）施肥控制
                    findViewById<View>(R.id.include_data_w_f).visibility = View.GONE

                    // 显示过阈值报警参数
                    findViewById<View>(R.id.include_plant_warning_param).visibility = View.VISIBLE
                    //云霄报警
                    findViewById<View>(R.id.include_data_w_f2).visibility = View.VISIBLE
                }
                else -> {
                    // 传感器数值
                    findViewById<View>(R.id.include_data_t_m_l).visibility = View.GONE
                    // 历史传感数据
                    findViewById<View>(R.id.include_data_history).visibility = View.GONE

                    // （普通植物才有的）施肥控制
                    findViewById<View>(R.id.include_data_w_f).visibility = View.VISIBLE

                    // （带传感设备才有的）报警参数
                    findViewById<View>(R.id.include_plant_warning_param).visibility = View.GONE
                    //云霄报警
                    findViewById<View>(R.id.include_data_w_f2).visibility = View.GONE
                }
            }
        }

        // input type
        val bundle = intent.getStringExtra("plant_input_type")
        // Runs after the sensor block, so an input type can hide sections that the sensor block
        // has just shown.
        if (bundle != null) {
            this.mInputtype = bundle
            when (mInputtype) {
                "0", "4" -> {
                    if (this.bHasSensor == "1") {
                        findViewById<TextView>(R.id.tv_look_over_plant_info).text = "语录征集令"
                    } else {
                        findViewById<TextView>(R.id.tv_look_over_plant_info).text = "来自花儿的一封信"
                    }
                }
                "3" -> {
                    // Type "3" hides the warning sections even for a sensor plant. It makes the
                    // history link invisible but keeps its space in the layout.
                    findViewById<TextView>(R.id.tv_look_over_plant_info).text = "去看看我的花"
                    // （带传感设备才有的）报警参数
                    findViewById<View>(R.id.include_plant_warning_param).visibility = View.GONE
                    findViewById<View>(R.id.include_data_w_f2).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_more_history_data).visibility = View.INVISIBLE
                }
                "5" -> {
                    // 报警参数
                    findViewById<View>(R.id.include_plant_warning_param).visibility = View.GONE
                    findViewById<View>(R.id.include_data_w_f2).visibility = View.GONE
                    findViewById<View>(R.id.include_data_calendar).visibility = View.GONE
                    findViewById<View>(R.id.include_data_add_group).visibility = View.GONE
                    findViewById<View>(R.id.include_data_look_over_plant_info).visibility = View.GONE
                }
            }
        }

        // uid
        val uid = intent.getStringExtra("user_id")
        if (uid != null) {
            this.mUserId = uid
        }

        // uname
        val userName = intent.getStringExtra("user_name")
        if (userName != null) {
            this.mUserName = userName
        }

        // cur plant id
        val p = intent.getStringExtra("plant_id")
        if (p != null) {
            // The same id serves as the sensor id for history and as the plant id for the other
            // requests.
            this.mSensorId = p
            this.plantID = p
        }

        // cur plant name
        val name = intent.getStringExtra("plant_name")
        if (name != null) {
            // Only the view is set here, and the plantName field is left unchanged.
            findViewById<TextView>(R.id.tv_plant_name).text = name
        }

        // plant image
        mPlantIcon = intent.getStringExtra("plant_icon") ?: ""
        if (mPlantIcon != null) {
            // The picture is requested at 500 by 500 for the icon id, and Glide loads it into the
            // header view sized in initData.
            val imageUrl = "http://app.plantcare.example/image.aspx?id=" + this.mPlantIcon + "&width=500&height=500"
            Glide.with(this)
                .load(imageUrl)
                .into(findViewById<ImageView>(R.id.iv_plant_image))
        }

        // t
        val t = intent.getStringExtra("plant_t")
        if (t != null) {
            // These extras prefill the readings with their units. For a sensor plant, the live
            // request later replaces them.
            findViewById<TextView>(R.id.tv_T_value).text = "$t°C"
        }

        // m
        val m = intent.getStringExtra("plant_m")
        if (m != null) {
            findViewById<TextView>(R.id.tv_M_value).text = "$m%"
        }
        // l
        val l = intent.getStringExtra("plant_l")
        if (l != null) {
            findViewById<TextView>(R.id.tv_L_value).text = "${l}lx"
        }
        // f
        val f = intent.getStringExtra("plant_f")
        if (f != null) {
            // Same rule as for the live reading: an empty or "-1" value shows the placeholder and
            // sets no number.
            if (f == "-1" || f.isEmpty()) {
                findViewById<TextView>(R.id.tv_F_value).text = "-- us/cm"
            } else {
                findViewById<TextView>(R.id.tv_F_value).text = "$f" + "us/cm"

                // Non-empty values must parse as integers. The value is checked against the
                // fertility band right away, so the tip is correct before any request returns.
                mCurValue_f = Integer.parseInt(f)
                Log.i(TAG, "initDataIntent: cur value f = " + mCurValue_f)
                fertilizerOKOrWarning(mCurValue_f)
            }
        }

        // water_cycle
        val waterCycle = intent.getStringExtra("water_cycle")
        if (waterCycle != null) {
            // Both copies of each cycle label get the same text. showSelectDialog later parses the
            // first copy as the picker's integer start value.
            findViewById<TextView>(R.id.tv_water_cycle_value).text = waterCycle
            findViewById<TextView>(R.id.tv_water_cycle_value2).text = waterCycle
        }

        // fertilizer_cycle
        val fertilizerCycle = intent.getStringExtra("fertilizer_cycle")
        if (fertilizerCycle != null) {
            findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text = fertilizerCycle
            findViewById<TextView>(R.id.tv_fertilizer_cycle_value2).text = fertilizerCycle
        }

        // 显示报警信息
        // t°C
        val warning_t = intent.getStringExtra("plant_warning_t")
        if (warning_t != null) {
            // "0" or empty means normal. Any other value is parsed and passed on as the flag, so
            // "1" and "2" choose the two temperature warning texts.
            if (warning_t == "0" || warning_t.isEmpty()) {
                showTMLOK(TYPE_T)
            } else {
                showTMLWarning(TYPE_T, Integer.parseInt(warning_t))
            }
        }
        // m
        val warning_m = intent.getStringExtra("plant_warning_m")
        if (warning_m != null) {
            // For moisture, every non-zero flag shows the same warning text, because
            // showTMLWarning ignores the flag for that type.
            if (warning_m == "0" || warning_m.isEmpty()) {
                showTMLOK(TYPE_M)
            } else {
                showTMLWarning(TYPE_M, Integer.parseInt(warning_m))
            }
        }
        // l
        val warning_l = intent.getStringExtra("plant_warning_l")
        if (warning_l != null) {
            // Light treats only "0" as normal, and any other value is parsed as a flag.
            if (warning_l == "0") {
                showTMLOK(TYPE_L)
            } else {
                showTMLWarning(TYPE_L, Integer.parseInt(warning_l))
            }
        }

        // 过阈值数值 min
        val temperMin = intent.getStringExtra("t1")
        // The threshold extras use the same names as the fields they fill, and a missing extra
        // keeps "0".
        if (temperMin != null) {
            this.t1 = temperMin
        }
        // 过阈值数值 max
        val temperMax = intent.getStringExtra("t2")
        if (temperMax != null) {
            this.t2 = temperMax
        }
        // 过阈值数值 min
        val moistureMin = intent.getStringExtra("m1")
        if (moistureMin != null) {
            this.m1 = moistureMin
        }
        // 过阈值数值 max
        val moistureMax = intent.getStringExtra("m2")
        if (moistureMax != null) {
            this.m2 = moistureMax
        }
        // 过阈值数值 标准值
        val moistureStandard = intent.getStringExtra("m3")
        // setTML and setGrowData use m3 and m4 as the moisture values for seasons 2 and 3, and l3
        // and l4 the same way for light.
        if (moistureStandard != null) {
            this.m3 = moistureStandard
        }
        // 过阈值数值 范围
        val moistureRange = intent.getStringExtra("m4")
        if (moistureRange != null) {
            this.m4 = moistureRange
        }
        // 过阈值数值 min
        val lightMin = intent.getStringExtra("l1")
        if (lightMin != null) {
            this.l1 = lightMin
        }
        // 过阈值数值 max
        val lightMax = intent.getStringExtra("l2")
        if (lightMax != null) {
            this.l2 = lightMax
        }
        // 过阈值数值 标准值
        val lightStandard = intent.getStringExtra("l3")
        if (lightStandard != null) {
            this.l3 = lightStandard
        }
        // 过阈值数值 范围
        val lightRange = intent.getStringExtra("l4")
        if (lightRange != null) {
            this.l4 = lightRange
        }
    }


    /**
     * 肥力是否过阈，修改界面显示
     */
    private fun fertilizerOKOrWarning(value: Int) {
        // For example, 3500 gives flag 1, 150 gives flag 2 and 1000 shows the normal tip. A
        // negative value such as -1 matches no branch, so the tip stays unchanged.
        Log.i(TAG, "fertilizerOKOrWarning: cur value f = " + value)
        if (value > VALUE_F_MAX) {
            showTMLWarning(TYPE_F, 1)
        } else if (value < VALUE_F_MIN && value >= 0) {
            showTMLWarning(TYPE_F, 2)
        } else if (value in VALUE_F_MIN..VALUE_F_MAX) {
            showTMLOK(TYPE_F)
        }
    }


    /**
     * 初始化月历
     */
    private fun initMonthCalender() {
        // Wires the calendar's header labels and listeners and fills the header with today's date.
        // The month change listener then starts getMonthlyCalendar for each page shown.
        val calendar_view = findViewById<CalendarView>(R.id.calendarView)
        val tv_month_day = findViewById<TextView>(R.id.tv_month_day)
        val tv_year = findViewById<TextView>(R.id.tv_year)
        val tv_lunar = findViewById<TextView>(R.id.tv_lunar)
        val tv_current_day = findViewById<TextView>(R.id.tv_current_day)
        tv_month_day.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                // Opening the year picker hides the lunar and year labels and shows the year in
                // the month-day label; onCalendarSelect makes them visible again.
                calendar_view.showYearSelectLayout(mYear)
                tv_lunar.visibility = View.GONE
                tv_year.visibility = View.GONE
                tv_month_day.text = mYear.toString()
            }
        })
        val fl_current = findViewById<FrameLayout>(R.id.fl_current)
        // Tapping the today frame scrolls the calendar back to the current date.
        fl_current.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
          calendar_view.scrollToCurrent()
            }
        })
        // Selection and year events come back to this activity's onCalendarSelect and onYearChange
        // overrides.
        calendar_view.setOnCalendarSelectListener(this)
        calendar_view.setOnYearChangeListener(this)
        tv_year.text = calendar_view.curYear.toString()
        // mYear starts at the calendar's current year so the year picker has a valid year even
        // before any date is picked.
        mYear = calendar_view.curYear
        // The header text is the month, then "月", then the day, then "日". For example, month 5 and
        // day 12 give "5月12日".
        tv_month_day.text =
            calendar_view.curMonth.toString() + "月" + calendar_view.curDay + "日"
        tv_lunar.text = "今日"
        tv_current_day.text = calendar_view.curDay.toString()
        // These seed the year and month that the first calendar reply is drawn into, before any
        // month change.
        mCurYear = calendar_view.curYear
        mCurMonth = calendar_view.curMonth
        calendar_view.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override
            fun onMonthChange(year: Int, month: Int) {
                Log.i(TAG, "calendarView.setOnMonthChangeListener = $year-$month")
                // Stored before the request starts, so the reply is drawn into this page's year
                // and month.
                mCurYear = year
                mCurMonth = month
                // When switching months, the day becomes 2 if the new month number equals today's
                // month number, otherwise 1. The year is not compared, so the same month in
                // another year also gets 2.
                mCurDay = if (month == calendar_view.curMonth) 2 else 1
                // The month is not zero-padded, so March is sent as the year followed by "-3".
                getMonthlyCalendar("$year-$month")
            }
        })
    }

    /**
     * Restores the year and lunar labels hidden by the year picker. It then shows the tip for the
     * picked day, chosen from the day's scheme text.
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        val tv_lunar = findViewById<TextView>(R.id.tv_lunar)
        val tv_year = findViewById<TextView>(R.id.tv_year)
        val tv_month_day = findViewById<TextView>(R.id.tv_month_day)
        val tv_show_today_info = findViewById<TextView>(R.id.tv_show_today_info)
        tv_lunar.visibility = View.VISIBLE
        tv_year.visibility = View.VISIBLE
        // The calendar is dereferenced with !!, so a null selection throws here instead of being
        // ignored.
        tv_month_day.text = calendar!!.month.toString() + "月" + calendar.day + "日"
        tv_year.text = calendar.year.toString()
        // The lunar label shows the library's lunar text for the selected day and replaces the
        // "今日" set at start-up.
        tv_lunar.text = calendar.lunar
        // Keeping mYear in step with the selection makes a later tap on the month-day label open
        // the year picker at the selected year.
        mYear = calendar.year
        if (calendar.scheme != null) {
            // A null scheme is passed on as "", which falls through to the default tip in
            // dayTipInfo().
            tv_show_today_info.text = dayTipInfo(calendar.scheme)
        } else {
            tv_show_today_info.text = dayTipInfo("")
        }
    }

    /**
     * Out-of-range picks are only logged, and the header keeps its previous text.
     */
    override fun onCalendarOutOfRange(calendar: Calendar?) {
        Log.e(TAG, "onCalendarOutOfRange()")
    }

    /**
     * Year changes are only logged. mYear is updated in onCalendarSelect instead.
     */
    override fun onYearChange(year: Int) {
        Log.e(TAG, "onYearChange(),year = $year")
    }

    /**
     * 根据日历标记返回对应的提示信息
     */
    private fun dayTipInfo(info: String): String {
        // Each scheme in dayTipInfo at index i maps to planTipInfo[i + 1], and anything else falls
        // back to planTipInfo[0].
        return if (info == dayTipInfo[0]) {
            planTipInfo[1]
        } else if (info == dayTipInfo[1]) {
            planTipInfo[2]
        } else if (info == dayTipInfo[2]) {
            planTipInfo[3]
        } else {
            planTipInfo[0]
        }
    }


    /**
     * Registers this activity as the click listener for the back button, cycle rows, group and
     * info entries, season tabs, threshold fields and tip icons. It then adds the field watchers
     * and chart listeners, and every tap is routed by id in onClick.
     */
    private fun initViewAndEvent() {
        // Every listener is cast to View.OnClickListener, so this activity or ToolBarActivity must
        // implement it. Otherwise the cast throws ClassCastException.
        this.findViewById<ImageView>(R.id.iv_tool_back).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<LinearLayout>(R.id.line_water).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<LinearLayout>(R.id.line_fertilizer).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<LinearLayout>(R.id.line_water2).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<LinearLayout>(R.id.line_fertilizer2).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_add_group).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_look_over_plant_info).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<ImageView>(R.id.iv_look_over_plant_info).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<ImageView>(R.id.iv_head).setOnClickListener(this as View.OnClickListener?)

        // The season tabs reach the matching click method in onClick, which refills the edit
        // fields through setTML.
        this.findViewById<TextView>(R.id.tv_spring).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_summer).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_autumn).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_winter).setOnClickListener(this as View.OnClickListener?)
        // Tapping a threshold field goes through onClick, which clears focus from all four fields
        // and then makes the tapped one focusable again.
        this.findViewById<EditText>(R.id.et_t_low).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<EditText>(R.id.et_t_high).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<EditText>(R.id.et_m_value).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<EditText>(R.id.et_l_value).setOnClickListener(this as View.OnClickListener?)
        // These icons open the growth table tip dialog, the history screen and the fertility tip
        // dialog.
        this.findViewById<ImageView>(R.id.iv_plant_gown_table_tip_msg).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_more_history_data).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<ImageView>(R.id.line_ferliziter_value_tip).setOnClickListener(this as View.OnClickListener?)
        // Text watchers and editor actions are attached after the click listeners, so the same
        // fields get both.
        initEditTextListener()
        initLineChartListener()
    }

    /**
     * The watchers only keep typed values within range. Saving is separate and happens when the
     * Done action fires in any of the four fields.
     */
    private fun initEditTextListener() {
        this.findViewById<EditText>(R.id.et_t_low).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                try {
                    // An empty field is allowed, so clearing the text never triggers the range
                    // check. Text such as "-" that cannot be parsed is dropped silently by the
                    // catch below.
                    if (s.toString().length == 0) return
                    val value = s.toString().toInt()
                    // The accepted low temperature is -10 to 50 inclusive. When a value is out of
                    // range, the field is reset to the last saved t1, the value the screen was
                    // opened with until modifyGrowData() has run.
                    if (value > 50 || value < -10) {
                        // setText re-enters this watcher; the restored t1 either passes the check
                        // or is empty, so the loop stops after one pass.
                        this@PlantDetail2.findViewById<EditText>(R.id.et_t_low).setText(
                            Editable.Factory.getInstance().newEditable(t1)
                        )
                        ToastShow.showToastDlg("温度值范围-10至50", getContext())
                    }
                } catch (e: Exception) {
                }
            }
        })
        // For example, typing 60 restores the field to t2 and shows the limit toast.
        this.findViewById<EditText>(R.id.et_t_high).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().length == 0) return
                    val value = s.toString().toInt()
                    // Only an upper bound of 50 is checked here. The field is reset to t2.
                    if (value > 50) {
                        this@PlantDetail2.findViewById<EditText>(R.id.et_t_high).setText(
                            Editable.Factory.getInstance().newEditable(t2)
                        )
                        ToastShow.showToastDlg("温度最大值为50", getContext())
                    }
                } catch (e: Exception) {
                }
            }
        })
        this.findViewById<EditText>(R.id.et_m_value).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().length == 0) return
                    val value = s.toString().toInt()
                    // Values above 100 reset et_m_value to m1, the season 0 moisture, whatever
                    // season is active. Negative input is not checked here.
                    if (value > 100) {
                        this@PlantDetail2.findViewById<EditText>(R.id.et_m_value).setText(
                            Editable.Factory.getInstance().newEditable(m1)
                        )
                        ToastShow.showToastDlg("湿度范围0至100", getContext())
                    }
                } catch (e: Exception) {
                }
            }
        })
        this.findViewById<EditText>(R.id.et_l_value).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().length == 0) return
                    val value = s.toString().toInt()
                    // The light limit is 100000 inclusive, and the reset goes to et_l_value with
                    // the season 0 light value l1.
                    if (value > 100000) {
                        this@PlantDetail2.findViewById<EditText>(R.id.et_l_value).setText(
                            Editable.Factory.getInstance().newEditable(l1)
                        )
                        ToastShow.showToastDlg("光照范围0至100000", getContext())
                    }
                } catch (e: Exception) {
                }
            }
        })
        this.findViewById<EditText>(R.id.et_t_low).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Returning false lets the IME's default handling of the action continue after the
                // save attempt.
                setGrowData2Server(actionId)
                return false
            }
        })
        // All four fields send their editor actions through setGrowData2Server, so Done in any one
        // of them saves every value.
        this.findViewById<EditText>(R.id.et_t_high).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        this.findViewById<EditText>(R.id.et_m_value).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        this.findViewById<EditText>(R.id.et_l_value).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
    }

    private fun setGrowData2Server(actionId: Int) {
        // Only the Done action saves; Next and other editor actions are ignored.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            modifyGrowData()
        }
    }

    /**
     * Reads the temperature pair and the moisture and light fields for the season in mSeasonType,
     * then hands off to setGrowData() and drops focus. Returns early, without saving anything,
     * when the low temperature exceeds the high one.
     */
    private fun modifyGrowData() {
        // t1 and t2 take the typed text before the checks. After a refused save they already hold
        // that text, and the watchers use it as the value to restore.
        t1 = this.findViewById<EditText>(R.id.et_t_low).text.toString()
        t2 = this.findViewById<EditText>(R.id.et_t_high).text.toString()
        // An empty or non-integer temperature field stops the save before the comparison.
        val low = t1.toIntOrNull()
        val high = t2.toIntOrNull()
        if (low == null || high == null) {
            ToastShow.showToastDlg("温度值范围-10至50", this as Context)
            return
        }
        // For example, a low of 30 with a high of 20 shows the order toast and sends nothing.
        if (low > high) {
            ToastShow.showToastDlg("温度左侧值大于右侧值，\n请重新设置", this as Context)
            return
        }
        // 按当前季节保存湿度和光照值
        when (mSeasonType) {
            0 -> {
                m1 = this.findViewById<EditText>(R.id.et_m_value).text.toString()
                l1 = this.findViewById<EditText>(R.id.et_l_value).text.toString()
                curSeasonM = m1
                curSeasonL = l1
            }

            // Seasons 1 to 3 only update their slot here. Their curSeason copies change in
            // setCurWarningValue once the server accepts.
            1 -> {
                m2 = this.findViewById<EditText>(R.id.et_m_value).text.toString()
                l2 = this.findViewById<EditText>(R.id.et_l_value).text.toString()
            }

            2 -> {
                m3 = this.findViewById<EditText>(R.id.et_m_value).text.toString()
                l3 = this.findViewById<EditText>(R.id.et_l_value).text.toString()
            }

            3 -> {
                m4 = this.findViewById<EditText>(R.id.et_m_value).text.toString()
                l4 = this.findViewById<EditText>(R.id.et_l_value).text.toString()
            }
        }
        // Logged as "t1-t2:m1-m2-m3-m4:l1-l2-l3-l4", for example "5-30:40-::-" when only season 0
        // moisture is set and light is blank.
        Log.i(
            TAG,
            "params: " + t1 + "-" + t2 + ":" + m1 + "-" + m2 + "-" + m3 + "-" + m4 + ":" + l1 + "-" + l2 + "-" + l3 + "-" + l4
        )
        // All ten threshold strings are sent, including the seasons that are not on screen.
        setGrowData()
        // Focus is cleared as soon as the request starts, without waiting for the reply.
        disableFocus()
    }

    /** 设置生长数据到服务器 */
    private fun setGrowData() {
        try {
            // Posts ModifyTLMParam with the global login id, not setUserId, and with plantID as
            // the sensor id. l1..l4 and m1..m4 go out as the spring, summer, autumn and winter
            // values.
            Fuel.post("https://api.greenhouse.example/mobile.ashx")
                .body("operationCode=ModifyTLMParam&userId=" + URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")
                    + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")+ "&sensorId=" + URLEncoder.encode(this.plantID,"UTF-8")
                    + "&tLowValue=" + URLEncoder.encode(t1,"UTF-8") + "&tHighValue=" + URLEncoder.encode(t2,"UTF-8") + "&lSpringValue=" + URLEncoder.encode(l1,"UTF-8")
                    + "&lSummerValue=" + URLEncoder.encode(l2,"UTF-8") + "&lAutumnValue=" + URLEncoder.encode(l3,"UTF-8") + "&lWinterValue=" +  URLEncoder.encode(l4,"UTF-8")
                    + "&mSpringValue=" + URLEncoder.encode(m1,"UTF-8") + "&mSummerValue=" + URLEncoder.encode(m2,"UTF-8") + "&mAutumnValue=" + URLEncoder.encode(m3,"UTF-8")
                    + "&mWinterValue=" + URLEncoder.encode(m4,"UTF-8"))
                .response { request, response, result ->
                    if (response.statusCode != 200){
                        // A non-200 status leaves the curSeason values and the home screen
                        // unchanged.
                        GlobalValues.showResponseMsg(response,this)
                    }else{
                        // retVal "1" means success. Any other value is handed to handleErrMsg
                        // together with the server's errMsg. The stack frame name is used to tag
                        // which call failed.
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        if(retVal != "1") {
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal,Thread.currentThread().stackTrace[2].methodName+":"+errMsg,this)
                        }else{
                            // The local warning lines are only updated after the server accepts
                            // the change. This keeps the screen from showing thresholds the server
                            // rejected.
                            setCurWarningValue()
                            setMsgToActivity4()
                        }
                    }
                }

        } catch (e: Exception) {
            // A failure while building the request is kept in a local variable and not shown.
            val errMsg = e.message;
        }

    }

    /** 按当前季节设置警戒值 */
    private fun setCurWarningValue(){
        // Uses the same selection as setTML but leaves the edit fields alone. For example, with
        // mSeasonType 2 the warning checks switch to m3 and l3.
        curSeasonT1 = t1
        curSeasonT2 = t2
        when (mSeasonType){
            0 -> {
                curSeasonM = m1
                curSeasonL = l1
            }
            1 -> {
                curSeasonM = m2
                curSeasonL = l2
            }
            2 -> {
                curSeasonM = m3
                curSeasonL = l3
            }
            3 -> {
                curSeasonM = m4
                curSeasonL = l4
            }
        }
    }
    /** 设置警戒线到主Activity */
    private fun setMsgToActivity4() {
        // Confirms the save with a toast, then builds a message with what 4 for the home screen.
        ToastShow.showToastDlg("生长数据设置成功", this)
        val msg = Message()
        msg.what = 4
        // The !! has no effect on this non-null String. toInt() throws for ids such as "" or "a1",
        // which stops the message from being sent.
        msg.arg1 = this.plantID!!.toInt()

        // These extras are written into this activity's own intent, so they remain there after the
        // message is sent.
        this.intent.putExtra("define_t1", t1)
        this.intent.putExtra("define_t2", t2)
        this.intent.putExtra("define_l1", l1)
        this.intent.putExtra("define_l2", l2)
        this.intent.putExtra("define_l3", l3)
        this.intent.putExtra("define_l4", l4)
        this.intent.putExtra("define_m1", m1)
        this.intent.putExtra("define_m2", m2)
        this.intent.putExtra("define_m3", m3)
        this.intent.putExtra("define_m4", m4)

        // getExtras returns all of the intent's extras, so the message carries the launch extras
        // as well as the define_ keys.
        msg.setData(this.intent.getExtras())
        // If the home fragment has no handler set, the message is dropped.
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)

        // Only plants with a sensor, marked as "1", get the follow-up request to the app server.
        if(bHasSensor == "1"){
            // Fetches the live readings again, and the warning flags in that reply update the
            // tips.
            sendRequestToServer(APP_SERVER)
        }

    }

    /**
     * Each field has focus cleared and is made non-focusable both in touch mode and normally, so
     * that none of them takes focus or opens the keyboard.
     */
    private fun disableFocus(){
        //消除默认的获取焦点
        findViewById<EditText>(R.id.et_t_low).clearFocus()
        findViewById<EditText>(R.id.et_t_low).setFocusableInTouchMode(false)
        findViewById<EditText>(R.id.et_t_low).setFocusable(false)
        findViewById<EditText>(R.id.et_t_high).clearFocus()
        findViewById<EditText>(R.id.et_t_high).setFocusableInTouchMode(false)
        findViewById<EditText>(R.id.et_t_high).setFocusable(false)
        findViewById<EditText>(R.id.et_m_value).clearFocus()
        findViewById<EditText>(R.id.et_m_value).setFocusableInTouchMode(false)
        findViewById<EditText>(R.id.et_m_value).setFocusable(false)
        findViewById<EditText>(R.id.et_l_value).clearFocus()
        findViewById<EditText>(R.id.et_l_value).setFocusableInTouchMode(false)
        findViewById<EditText>(R.id.et_l_value).setFocusable(false)
    }
    /** 拖动曲线图，显示所选天的数据 */
    private fun initLineChartListener() {
        //设置手动定位
        findViewById<LineChart>(R.id.lineChart2).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // Runs when a chart point is tapped. A null entry returns at once, leaving the
            // selection as it was.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e == null) {
                    return
                }else{
                    selectedIndex = e.x.toInt()
                    // The selected entry's x is taken as a day index. Out-of-range values reset to
                    // 0 instead of being clamped, unlike the drag path.
                    if (selectedIndex<0||selectedIndex>71)
                        selectedIndex = 0
                    // A null highlight keeps the earlier one, so later drags still move the
                    // highlight.
                    if (h!= null){
                        mLastHighlight = h
                    }
                    // Updates the readings, the words and the tips for the picked slot.
                    setTextAndWarning(selectedIndex)

                }
            }

            // When the selection is cleared, the readings keep showing the last slot.
            override fun onNothingSelected() {
            }
        })
        findViewById<LineChart>(R.id.lineChart2).setOnChartGestureListener(object: OnChartGestureListener {
            // Long press, double tap, single tap, fling and scale gestures are only logged.
            override fun onChartLongPressed(me: MotionEvent?) {
                Log.d(TAG, "onChartLongPressed")
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {
                Log.d(TAG, "onChartDoubleTapped")
            }

            override fun onChartSingleTapped(me: MotionEvent?) {
                Log.d(TAG, "onChartSingleTapped")
            }

            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
                Log.d(TAG, "onChartFling")
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
                Log.d(TAG, "onChartScale")
            }

            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
            }

            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
            }

            // Runs during a drag. It maps the finger's x position to a slot and moves both the
            // highlight and the readings there.
            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                // With a null event xu stays 0, which becomes a negative index and is clamped to
                // 0.
                var xu:Float = 0f
                if (me != null) {
                    xu = me.x
                    // The touch x is held inside [xLeft, xRight] so a drag past the plot edges
                    // selects the first or last day. The index is not extrapolated beyond them.
                    if (me.x<xLeft){xu = xLeft}
                    if (me.x>xRight){xu = xRight}
                }
                // Maps the touch x to a day index: the offset from xLeft divided by the width of
                // one slot. For example, with xLeft=50, piece=10 and a touch at 125, x=7. The
                // clamp below keeps the index within 0..71.
                var x:Int = ((xu - xLeft) / piece).toInt()
                // Both bounds are clamped so that the indexing into yValsDayT and
                // setTextAndWarning stays within the 72 slots the chart uses. A negative index
                // goes to 0 and one above 71 goes to 71.
                if (x<0||x>71)
                    if (x<0)
                        x=0
                    else
                        x=71
                selectedIndex = x
                // The highlight sits on the temperature line at that slot's y value. yValsDayT
                // must already hold the slot, or the lookup throws.
                val y = yValsDayT[selectedIndex].y
                val highlight = Highlight(selectedIndex.toFloat(), y, 0)
                //最好做个判断
                if (mLastHighlight!=null){
                    mLastHighlight = highlight
                    findViewById<LineChart>(R.id.lineChart2).highlightValue(highlight,true)
                }

                // The readings follow the drag even while no highlight has been set.
                setTextAndWarning(x)
            }

        })

        findViewById<LineChart>(R.id.lineChart2).invalidate()
    }


    /**
     * The index must be valid in all four lists (T, M, L_bak and words), so they must be filled in
     * parallel with the same length. For input type "3" the tips are reset to plain labels, for
     * "5" nothing is changed, and every other type is checked against the warning lines.
     */
    private fun setTextAndWarning(index:Int){
        // Light is read from yValsDayL_bak, which holds raw lux, while the chart draws the scaled
        // series.
        val valuet = yValsDayT[index].y
        val valuem = yValsDayM[index].y
        val valuel = yValsDayL_bak[index].y
        findViewById<TextView>(R.id.tv_T_value).setText(valuet.toString()+ "°C")
        findViewById<TextView>(R.id.tv_M_value).setText(valuem.toString()+ "%")
        findViewById<TextView>(R.id.tv_L_value).setText(valuel.toString()+ "lx")
        // The words stored for the slot replace the flower text.
        findViewById<TextView>(R.id.tv_flower_say_content).setText(yValsDayWords[index].content)
        if (mInputtype == "3"){
            findViewById<TextView>(R.id.tv_t_tip).setText("温度")
            findViewById<TextView>(R.id.tv_m_tip).setText("湿度")
            findViewById<TextView>(R.id.tv_l_tip).setText("光照")
            findViewById<TextView>(R.id.tv_f_tip).setText("肥力")
        }else if (mInputtype == "5"){

        } else{
            // Checks the slot's values against the curSeason thresholds and the latest fertility
            // reading.
            setTMLWarning(valuet,valuem,valuel) }

    }

    /**
     * The thresholds are strings parsed on each call. A non-numeric value throws, and the catch
     * below then leaves the remaining tips unchanged for this call.
     */
    private fun setTMLWarning(t:Float,m:Float,l:Float){
        try {
            // Temperature above the high line is flag 1 and below the low line is flag 2. These
            // flags index into T.
            if(t> curSeasonT2.toFloat()){
                // For example, with curSeasonT2 at "35", a reading of 36.5 shows T[1] in the
                // warning color.
                showTMLWarning(TYPE_T,1)
            }else if(t<curSeasonT1.toFloat()){
                showTMLWarning(TYPE_T,2)
            }else{
                showTMLOK(TYPE_T)
            }

            // Humidity only warns on the low side, meaning the soil is too dry. Light only warns
            // on the high side.
            if(m<curSeasonM.toFloat()){
                showTMLWarning(TYPE_M,0)
            }else {
                showTMLOK(TYPE_M)
            }

            // Light is compared as raw lux. For example, 26000 against a limit of "25000" shows
            // the light warning.
            if(l>curSeasonL.toFloat()){
                showTMLWarning(TYPE_L,0)
            }else{
                showTMLOK(TYPE_L)
            }
            // Fertility uses the latest live reading rather than the chart slot, so it does not
            // change while dragging.
            fertilizerOKOrWarning(mCurValue_f)

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Only the T and F types use flag. M and L always show index 1 of their array. For T or F, a
     * flag other than 1 or 2 keeps the old text but still turns it to the warning color.
     */
    private fun showTMLWarning(type:String,flag:Int){
        if(type == TYPE_T){
            when (flag){
                1->{
                    findViewById<TextView>(R.id.tv_t_tip).setText(T[1])
                }
                2->{
                    findViewById<TextView>(R.id.tv_t_tip).setText(T[2])
                }
            }
            // The temperature tip always turns the warning color, even when the flag keeps its old
            // text.
            findViewById<TextView>(R.id.tv_t_tip).setTextColor(resources.getColor(R.color.warning))
        }else if(type == TYPE_M){
            findViewById<TextView>(R.id.tv_m_tip).setText(M[1])
            findViewById<TextView>(R.id.tv_m_tip).setTextColor(resources.getColor(R.color.warning))
        }else if(type == TYPE_L){
            findViewById<TextView>(R.id.tv_l_tip).setText(L[1])
            findViewById<TextView>(R.id.tv_l_tip).setTextColor(resources.getColor(R.color.warning))
        }else if(type == TYPE_F){
            when(flag){
                1->findViewById<TextView>(R.id.tv_f_tip).setText(F[1])
                2->findViewById<TextView>(R.id.tv_f_tip).setText(F[2])
            }

            findViewById<TextView>(R.id.tv_f_tip).setTextColor(resources.getColor(R.color.warning))
        }
    }

    /**
     * Resets one tip to index 0 of its text array and to the normal color. An unknown type changes
     * nothing.
     */
    private fun showTMLOK(type: String){
        if(type == TYPE_T){
            findViewById<TextView>(R.id.tv_t_tip).setText(T[0])
            findViewById<TextView>(R.id.tv_t_tip).setTextColor(resources.getColor(R.color.notWarning))
        }else if(type == TYPE_M){
            findViewById<TextView>(R.id.tv_m_tip).setText(M[0])
            findViewById<TextView>(R.id.tv_m_tip).setTextColor(resources.getColor(R.color.notWarning))
        }else if(type == TYPE_L){
            findViewById<TextView>(R.id.tv_l_tip).setText(L[0])
            findViewById<TextView>(R.id.tv_l_tip).setTextColor(resources.getColor(R.color.notWarning))
        }else if(type == TYPE_F){
            findViewById<TextView>(R.id.tv_f_tip).setText(F[0])
            findViewById<TextView>(R.id.tv_f_tip).setTextColor(resources.getColor(R.color.notWarning))
        }
    }

    /**
     * Dispatches every tap registered with this activity by view id, including the dialog buttons.
     * The base class handles the tap first.
     */
    override fun onClick(v: View) {
        super.onClick(v)

        when(v.id) {
            // Each tab refills the edit fields and warning values for its season and restyles all
            // four tabs.
            R.id.tv_spring -> { clickSpring() }
            R.id.tv_summer -> { clickSummer() }
            R.id.tv_autumn -> { clickAutumn() }
            R.id.tv_winter -> { clickWinter() }
            R.id.iv_plant_aging_bk -> {
                readFlowerSayContent()
            }
            // Both the tip icon and the plus icon open the fertility explanation dialog.
            R.id.line_ferliziter_value_tip,
            R.id.iv_ferliziter_plus -> {
                showFerliziterTipDlg()
            }
            // Both ids open the growth table tip dialog, and its agree button closes it through
            // btn_agree.
            R.id.iv_plant_gown_table_tip_msg,
            R.id.iv_help -> {
                showHelpTipDlg()
            }
            // The back button and the return icon both close the screen without saving pending
            // edits.
            R.id.iv_tool_back,
            R.id.iv_return -> {
                finish()
            }

            R.id.tv_look_over_plant_info, R.id.iv_look_over_plant_info,
            R.id.iv_environment_trend,
            R.id.tv_go_feedback -> {
                // Input types "0" and "4" open feedback when a sensor is present ("1"), otherwise
                // the mail screen; "3" posts a gallery scroll event and closes this screen; any
                // other type does nothing here.
                if (mInputtype == "0" || mInputtype == "4") {
                    if (bHasSensor == "1") {
                        val intent = Intent(this@PlantDetail2, ProfileFeedbackActivity::class.java)
                        intent.putExtra("feedback_type", "1")
                        startActivity(intent)
                    } else
                        startActivity(Intent(this@PlantDetail2, MailFromFlowersActivity::class.java))
                } else if (mInputtype == "3") {
                    post(ScrollFlowerGalleryEvent())
                    this@PlantDetail2.finish()
                }
            }
            R.id.tv_bottom_ok -> {
                // OK in the cycle dialog closes the dialog and sends the picked value.
                setCircle()
            }
            R.id.line_water, R.id.line_water2,
            R.id.layout_mid_size,
            R.id.layout_mid_size_arrow -> {
                // The type is set before the dialog opens. showSelectDialog reads it for the
                // starting value, and setCircle reads it to pick the request.
                mCircleType = 1
                showSelectDialog()
            }
            R.id.line_fertilizer, R.id.line_fertilizer2,
            R.id.layout_large_size,
            R.id.layout_large_size_arrow -> {
                // Type 2 selects fertilizer, so the starting value comes from the fertilizer label
                // and the fertilizer request is used.
                mCircleType = 2
                showSelectDialog()
            }
            // Passes the group name and member count exactly as shown on screen to the chat
            // screen, along with mGroupId.
            R.id.tv_add_group, R.id.iv_head,
            R.id.tv_plant_comm_group_name -> {
                val name = find<TextView>(R.id.tv_plant_comm_group_name).text.toString()
                val personCount = find<TextView>(R.id.tv_person_count).text.toString()
                ChatAct.start(getContext(), mGroupId, name
                    , personCount)
            }

            R.id.btn_agree -> {
                // Dismisses the growth table dialog, which must have been shown first.
                hideHelpTipDlg()
            }
            R.id.tv_ferliziter_agree -> {
                hideFerliziterTipDlg()
            }

            // Each size row clears focus first via disableFocus, then gives focus to its own field
            // and makes it focusable again, so only one field is editable at a time.
            R.id.et_t_low,
            R.id.plant_min_size_t -> {
                disableFocus()
                find<EditText>(R.id.et_t_low).requestFocus()
                    find<EditText>(R.id.et_t_low).isFocusableInTouchMode = true
                    find<EditText>(R.id.et_t_low).isFocusable = true
            }

            R.id.et_t_high,
            R.id.plant_max_size_t -> {
                disableFocus()
                find<EditText>(R.id.et_t_high).requestFocus()
                    find<EditText>(R.id.et_t_high).isFocusableInTouchMode = true
                    find<EditText>(R.id.et_t_high).isFocusable = true
            }

            R.id.et_m_value,
            R.id.plant_mid_size -> {
                disableFocus()
                find<EditText>(R.id.et_m_value).requestFocus()
                    find<EditText>(R.id.et_m_value).isFocusableInTouchMode = true
                    find<EditText>(R.id.et_m_value).isFocusable = true
            }

            R.id.et_l_value,
            R.id.plant_large_size -> {
                disableFocus()
                find<EditText>(R.id.et_l_value).requestFocus()
                    find<EditText>(R.id.et_l_value).isFocusableInTouchMode = true
                    find<EditText>(R.id.et_l_value).isFocusable = true
            }

            R.id.tv_bottom_cancel -> {
                hideSelectDialog()
            }

            R.id.tv_more_history_data -> {
                moreHistoryData()
            }

            else -> {
                // Taps on ids without a branch are only logged.
                Log.i(TAG, "onClick: I am else statement.")
            }
        }

    }

    private fun hideFerliziterTipDlg() {
        ferliziterTipDlg.dismiss()
    }
    private fun showFerliziterTipDlg() {
        // A new Dialog is built on every call and replaces the field, so hideFerliziterTipDlg
        // dismisses only the most recent one; calling hide before any show throws because the
        // lateinit field is unset.
        ferliziterTipDlg = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_ferliziter_value_tip, null)
        ferliziterTipDlg.setContentView(contentView)
        val dlgAgree = contentView.findViewById<TextView>(R.id.tv_ferliziter_agree)
        dlgAgree.setOnClickListener(this)

        // The cast assumes the inflated root keeps margin layout params after setContentView; the
        // dialog spans the screen width minus 40dp, e.g. 1080 px wide at 3x density gives 1080 -
        // 120 = 960 px.
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        ferliziterTipDlg.setCanceledOnTouchOutside(false)  // a touch outside the dialog does not dismiss it
        ferliziterTipDlg.window!!.setGravity(Gravity.CENTER)

        ferliziterTipDlg.show()
    }

    private fun moreHistoryData() {
        // The history screen is keyed by plantID sent as "sensor_id".
        startActivity(Intent(this@PlantDetail2, PlantMoreHistoryDataActivity::class.java).apply {
            putExtra("sensor_id", plantID)
        })
    }

    /**
     * Both dialogs are built on demand by their show methods and stay unset until then.
     */
    private lateinit var ferliziterTipDlg: Dialog
    private lateinit var protocolDlg: Dialog
    // Throws if showHelpTipDlg has not run yet, since protocolDlg is lateinit.
    private fun hideHelpTipDlg() {
        protocolDlg.dismiss()
    }
    /**
     * Builds the growth table tip dialog the same way as the fertility dialog. Its agree button
     * comes back through onClick to hideHelpTipDlg.
     */
    private fun showHelpTipDlg() {
        protocolDlg = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_plant_grow_table_tip, null)
        protocolDlg.setContentView(contentView)
        val dlgAgree = contentView.findViewById<Button>(R.id.btn_agree)
        dlgAgree.setOnClickListener(this)

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams

        protocolDlg.setCanceledOnTouchOutside(false)  // a touch outside the dialog does not dismiss it
        protocolDlg.window!!.setGravity(Gravity.CENTER)

        protocolDlg.show()
    }

    private fun clickSpring() {
        // The season is stored before setTML, so the fields and warning values come from that
        // season's slot.
        mSeasonType = 0
        setTML(mSeasonType)

        // The selected season gets the filled background and white text; the others get the edge
        // or middle outline shapes and the huaJiang3 text color, so each clickX must reset all
        // four tabs.
        find<TextView>(R.id.tv_spring).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
        find<TextView>(R.id.tv_summer).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        find<TextView>(R.id.tv_autumn).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        find<TextView>(R.id.tv_winter).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

        find<TextView>(R.id.tv_spring).setTextColor(ContextCompat.getColor(this, R.color.white))
        find<TextView>(R.id.tv_summer).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
        find<TextView>(R.id.tv_autumn).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
        find<TextView>(R.id.tv_winter).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
    }
    // Fills the four edit fields for one season and records the shown strings in the curSeason
    // fields, so they match what the user sees before any edit.
    private fun setTML(type: Int) {
        find<EditText>(R.id.et_t_low).text = Editable.Factory.getInstance().newEditable(t1)
        find<EditText>(R.id.et_t_high).text = Editable.Factory.getInstance().newEditable(t2)
        curSeasonT1 = t1
        curSeasonT2 = t2

        // Temperature bounds t1/t2 are shared by all seasons, while the mid and large values come
        // from the slot for the season index: 0 uses m1/l1, 1 uses m2/l2, 2 uses m3/l3, 3 uses
        // m4/l4. An index outside 0..3 updates only the temperature fields and leaves the previous
        // mid and large text and curSeason values in place.
        when(type) {
            0 -> {
                find<EditText>(R.id.et_m_value).text = Editable.Factory.getInstance().newEditable(m1)
                find<EditText>(R.id.et_l_value).text = Editable.Factory.getInstance().newEditable(l1)
                curSeasonM = m1
                curSeasonL = l1
            }
            1 -> {
                find<EditText>(R.id.et_m_value).text = Editable.Factory.getInstance().newEditable(m2)
                find<EditText>(R.id.et_l_value).text = Editable.Factory.getInstance().newEditable(l2)
                curSeasonM = m2
                curSeasonL = l2
            }
            2 -> {
                find<EditText>(R.id.et_m_value).text = Editable.Factory.getInstance().newEditable(m3)
                find<EditText>(R.id.et_l_value).text = Editable.Factory.getInstance().newEditable(l3)
                curSeasonM = m3
                curSeasonL = l3
            }
            3 -> {
                find<EditText>(R.id.et_m_value).text = Editable.Factory.getInstance().newEditable(m4)
                find<EditText>(R.id.et_l_value).text = Editable.Factory.getInstance().newEditable(l4)
                curSeasonM = m4
                curSeasonL = l4
            }
        }
    }

    private fun clickSummer() {
        // Same flow as clickSpring with index 1. Spring now gets the left edge shape and summer
        // the filled one.
        mSeasonType = 1
        setTML(mSeasonType)

        find<TextView>(R.id.tv_spring).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
        find<TextView>(R.id.tv_summer).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
        find<TextView>(R.id.tv_autumn).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
        find<TextView>(R.id.tv_winter).background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

        find<TextView>(R.id.tv_spring).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
        find<TextView>(R.id.tv_summer).setTextColor(ContextCompat.getColor(this, R.color.white))
        find<TextView>(R.id.tv_autumn).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
        find<TextView>(R.id.tv_winter).setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
    }


    /**
     * Sets the season first so that setTML updates the values. It then repeats the same highlight
     * on the second row of tabs (tv_*) to keep both rows in step.
     */
    private fun clickAutumn() {
        run {
            mSeasonType = 2
            setTML(mSeasonType)
            // tv_spring and the other tabs are the layout's synthetic view properties for the same
            // ids that clickSpring looks up with find.
            tv_spring.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
            tv_summer.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
            tv_autumn.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
            tv_winter.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)
            tv_spring.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
            tv_summer.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
            tv_autumn.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv_winter.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
        }
    }

    /**
     * Same as clickAutumn, but for winter (index 3).
     */
    private fun clickWinter() {
        run {
            mSeasonType = 3
            setTML(mSeasonType)
            tv_spring.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
            tv_summer.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
            tv_autumn.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
            tv_winter.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
            tv_spring.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
            tv_summer.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
            tv_autumn.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
            tv_winter.setTextColor(ContextCompat.getColor(this, R.color.white))
        }

    }

    /**
     * The dialog closes before the request starts, so it is gone whether the request succeeds or
     * fails.
     */
    private fun setCircle() {
        hideSelectDialog()

        // An unknown type shows a toast and sends nothing. The dialog is already hidden at this
        // point.
        when (mCircleType) {
            1 -> setWaterCycle()
            2 -> setFertilizerCycle()
            else -> ToastShow.showToastDlg("周期类型不正确", context)
        }
    }

    /**
     * Sends the picked cycle value as a form-encoded body. Every field is URL-encoded as UTF-8 so
     * that ids or tokens with '&' or '=' cannot split the body.
     */
    private fun setWaterCycle() {
        try {
            // bAddCyclePlan is always 1 here. The value sent is mCurCircleValue as the picker last
            // left it.
            Fuel.post("https://server.example/mobile.ashx")
                    .body(("operationCode=" + "SetWaterCycle") + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&plantId=" + URLEncoder.encode(plantID, "UTF-8") + "&bAddCyclePlan=1&waterCycleValue=" + URLEncoder.encode(mCurCircleValue.toString(), "UTF-8"))
                    .response { _, response, result ->
                        if (response.statusCode == 200) {
                            // retVal "1" means success. For any other value the body is parsed
                            // again to read errMsg.
                            val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    // On success the labels and the home screen are updated, and
                                    // the calendar is fetched again.
                                    setMsgToActivity()
                                }
                                else -> {
                                    val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                    // The caller method's name is taken from the stack and added
                                    // to errMsg before error handling, to show where the error
                                    // came from.
                                    GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this@PlantDetail2)
                                }
                            }
                        } else {
                            // A non-200 status is handed over without reading the body.
                            GlobalValues.showResponseMsg(response, this@PlantDetail2)
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Same request as setWaterCycle, but it sets the fertilizer cycle field.
     */
    private fun setFertilizerCycle() {
        try {
            // Differs from setWaterCycle only in the operation code and the key of the value.
            Fuel.post("https://server.example/mobile.ashx")
                    .body(("operationCode=" + "SetFertilizerCycle") + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&plantId=" + URLEncoder.encode(plantID, "UTF-8") + "&bAddCyclePlan=1&fertilizerCycleValue=" + URLEncoder.encode(mCurCircleValue.toString(), "UTF-8"))
                    .response { _, response, result ->
                        if (response.statusCode == 200) {
                            val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    setMsgToActivity()
                                }
                                else -> {
                                    val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this@PlantDetail2)
                                }
                            }
                        } else {
                            GlobalValues.showResponseMsg(response, this@PlantDetail2)
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Runs only after the server accepts a cycle. It copies the value into both displayed copies
     * of the matching cycle, or into all four fields when the type is neither 1 nor 2.
     */
    private fun setMsgToActivity() {
        when (mCircleType) {
            1 ->{
                tv_water_cycle_value.text = "$mCurCircleValue"
                tv_water_cycle_value2.text = "$mCurCircleValue"
            }
            2 -> {
                tv_fertilizer_cycle_value.text = "$mCurCircleValue"
                tv_fertilizer_cycle_value2.text = "$mCurCircleValue"
            }
            else ->{
                tv_water_cycle_value.text = "$mCurCircleValue"
                tv_fertilizer_cycle_value.text = "$mCurCircleValue"
                tv_water_cycle_value2.text = "$mCurCircleValue"
                tv_fertilizer_cycle_value2.text = "$mCurCircleValue"
            }
        }
        // Tell the home screen about the new cycle values through the intent's extras
        val msg = Message()
        msg.what = 3
        // plantID must be a decimal number that fits in an Int, or toInt() throws here.
        msg.arg1 = plantID.toInt()
        // The water and fertilizer texts are read after the fields above are updated, so the home
        // screen gets the new value together with the other cycle's current value.
        intent.putExtra("water_value", tv_water_cycle_value.text.toString())
        intent.putExtra("fertilizer_value", tv_fertilizer_cycle_value.text.toString())
        intent.putExtra("cycle_warning", "1")
        // The extras are put on the intent before the bundle is taken, so the message carries all
        // three keys.
        msg.data = intent.extras
        // When no home handler is registered, the message is dropped and the calendar is still
        // refreshed.
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)

        // The date string comes from the same global helper that initData uses for the first
        // calendar load.
        val curYearMonthDay = GlobalValues.getCurYearMonthDay2()
        Log.i(TAG, "CurYearMonthDay = $curYearMonthDay ")

        // The calendar is fetched again so that days marked from the new cycle show up.
        getMonthlyCalendar(curYearMonthDay)
    }

    /**
     * The date string goes to the server. The result is applied to mCurYear and mCurMonth, not to
     * a month parsed from date.
     */
    private fun getMonthlyCalendar(date: String) {
        try {
            // Sends the date for the month to fetch. The reply is drawn into mCurYear and
            // mCurMonth.
            Fuel.post("https://server.example/mobile.ashx")
                    .body(("operationCode=" + "GetPlantMonthlyCalendar") + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&plantId=" + URLEncoder.encode(plantID, "UTF-8") + "&date=" + URLEncoder.encode(date, "UTF-8"))
                    .response { _, response, result ->
                        if (response.statusCode == 200) {
                            val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    val resultMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("resultMsg")
                                    Log.i(TAG, "resultMsg = $resultMsg")

                                    // resultMsg is passed on as a raw string. Its parsing happens
                                    // in initMonthCalenderData.
                                    initMonthCalenderData(mCurYear, mCurMonth, resultMsg)
                                }
                                else -> {
                                    val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this@PlantDetail2)
                                }
                            }
                        } else {
                            GlobalValues.showResponseMsg(response, this@PlantDetail2)
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }

// This part holds the calendar marking, the plan tips, the water and fertilizer
// cycle picker dialog, the number picker helpers, and the request that loads the
// history record and applies it to the charts.

    //##### 日历功能 begin
    /**
     * 初始化（月）日历数据
     * year，月日历的年份。
     * month，月日历的月份
     * resultMsg，每天的标记字符串。
     */
    private fun initMonthCalenderData(year: Int, month: Int, resultMsg: String) {
        // Replies that are empty or longer than 37 characters are rejected before any day is
        // marked.
        if (resultMsg.isEmpty() || resultMsg.length > 37) {
            Log.w(TAG, "the length of string is wrong.")
            return
        }
        val Llength = resultMsg.length
        // The last six characters are dropped and the rest are day flags, one per day. For
        // example, a 37-character reply leaves 31 flags for days 1 to 31.
        val endIndex = Llength - 6
        val t = resultMsg.substring(0, endIndex)

        val charList = t.toList()

        val calendarMap = HashMap<String, Calendar>()

        // 只需要charList来是控制是否要添日历信息。
        for (i in charList.indices) {
            // The flag digits "1", "2" and "3" mark a day with a fixed color and the matching
            // dayTipInfo text. Any other character leaves the day unmarked.
            when (charList[i].toString()) {
                "1" -> {
                    // The day number is the flag position plus one. Entries are keyed by the
                    // calendar's toString(), so each day has one entry, and the whole map is
                    // handed to the view in one call.
                    val tmp = getSchemeCalendar(year, month, i + 1, 0xff64b9fa.toInt(), dayTipInfo[0])
                    calendarMap[tmp.toString()] = tmp
                }
                "2" -> {
                    val tmp = getSchemeCalendar(year, month, i + 1, 0xff41e3c6.toInt(), dayTipInfo[1])
                    calendarMap[tmp.toString()] = tmp
                }
                "3" -> {
                    val tmp = getSchemeCalendar(year, month, i + 1, 0xfff17706.toInt(), dayTipInfo[2])
                    calendarMap[tmp.toString()] = tmp
                }
                else -> { }
            }
        }
        //#### CalendarView
        findViewById<CalendarView>(R.id.calendarView).setSchemeDate(calendarMap)
        //####---End---> CalendarView
        val todayNumber = GlobalValues.getTodayNumber()
        // The day number is turned into a zero-based start, so today's flag is read from the full
        // reply. For example, day 12 reads substring(11, 12).
        val todayStart = todayNumber.toInt() - 1
        val todayFlag = resultMsg.substring(todayStart, todayNumber.toInt())
        // 设置本Week的tip
        if(mCurDay.toString() == "1"){
            // mCurDay is 1 only after switching to a month whose number differs from today's
            // month, so that page shows its first day's tip. Otherwise today's flag is used.
            showPlanTip2(charList[0].toString())
        }else{
            showPlanTip2(todayFlag)
        }
    }

    /**
     * 按类型显示今天的提示。
     */
    private fun showPlanTip2(type: String) {
        // The digits "0" to "3" pick planTipInfo at the same index. Anything else falls back to
        // index 0.
        when(type){
            ("0") -> {
                findViewById<TextView>(R.id.tv_show_today_info).apply {
                    text = planTipInfo[0]
                }
            }
            ("1") -> {
                findViewById<TextView>(R.id.tv_show_today_info).apply {
                    text = planTipInfo[1]
                }
            }
            ("2") -> {
                findViewById<TextView>(R.id.tv_show_today_info).apply {
                    text = planTipInfo[2]
                }
            }
            ("3") -> {
                findViewById<TextView>(R.id.tv_show_today_info).apply {
                    text = planTipInfo[3]
                }
            }
            else -> {
                findViewById<TextView>(R.id.tv_show_today_info).apply {
                    text = planTipInfo[0]
                }
            }
        }
    }

    /**
     * 获取日期
     * @param year 年
     * @param month 月
     * @param day 日
     * @param color 标记颜色
     * @param text 提示文字
     * @return Calendar
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        // A new Calendar is built for each day, so the map entries never share an object.
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        calendar.scheme = text
        return calendar
    }
    //##### 日历功能 end

    /**
     * 选择浇水间隔dialog
     */

    private lateinit var dlgWait : Dialog
    /**
     * dlgWait and cv are both built by showSelectDialog. hideSelectDialog needs dlgWait set, so
     * dismissing before the first show throws.
     */
    private lateinit var cv: View


    /**
     * dialog
     */
    private fun showSelectDialog() {
        // A new dialog and content view are built on every call. The previous ones are replaced in
        // the fields.
        dlgWait = Dialog(getContext(), R.style.BottomDialog)
        cv = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_count, null)
        dlgWait.setContentView(cv)
        val tv_bottom_cancel = cv.findViewById(R.id.tv_bottom_cancel) as TextView
        val tv_bottom_ok = cv.findViewById(R.id.tv_bottom_ok) as TextView
        val np_1 = cv.findViewById(R.id.np_1) as NumberPicker
        // Both buttons route through onClick: cancel hides the dialog and OK calls setCircle.
        tv_bottom_cancel.setOnClickListener(this)
        tv_bottom_ok.setOnClickListener(this)

        //#### 水位和肥料不同显示方式
        var numValue = 0
        // The starting value is read from the shown cycle label, so that label must hold an
        // integer. Text such as "" or "7天" throws NumberFormatException.
        numValue = if(mCircleType == 1){
            // 当前滚图数字
            findViewById<TextView>(R.id.tv_water_cycle_value).text.toString().toInt()
        }else if(mCircleType == 2){
            findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text.toString().toInt()
        }else{
            0
        }
        //#### 水位和肥料不同显示方式 END
        initNP(np_1, numValue)


        //设置弹出的窗口宽度和底边距
        val lp = cv.layoutParams as ViewGroup.MarginLayoutParams
        // The width is the screen width minus 1dp. For example, 1080 px at 3x density gives 1077
        // px.
        lp.width = (resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f))
        lp.bottomMargin = ConvertUtils.dp2px(1f)
        cv.layoutParams = lp
        //设置直接点击外部不dismiss
        dlgWait.setCanceledOnTouchOutside(false)
        // The dialog is anchored at the bottom of the window, and touches outside it are ignored.
        dlgWait.window!!.setGravity(Gravity.BOTTOM)
        dlgWait.show()
    }

    /**
     * dialog hide
     */
    private fun hideSelectDialog(){
        dlgWait.dismiss()
    }

    /**
     * 设置界面
     * @param np_1 initial number picker
     */
    private fun initNP(np_1: NumberPicker, curValue: Int) {
        // 不显示的数值进行替换
        np_1.setFormatter(this)
        // 设置监听
        np_1.setOnValueChangedListener(this)
        // Scroll state callbacks reach onScrollStateChange. The value the dialog sends comes only
        // from onValueChange and from the seed below.
        np_1.setOnScrollListener(this)
        //设置最大值
        np_1.maxValue = 180
        //设置最小值
        np_1.minValue = 0
        //设置当前值
        np_1.value = curValue

        // 设置当前值选择
        mCurCircleValue = curValue
        // 遮盖EditText
        np_1.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        // 自己循环滚动
        np_1.wrapSelectorWheel = true

        //### 设置下划线的颜色。
        setDividerColor(np_1)
    }

    // ----- NumberPicker 代理
    /**
     * @param value The wheel item value.
     * @return The formatted string.
     */
    override fun format(value: Int): String {
        // Plain decimal text, so 7 shows as "7".
        return "$value"
    }

    /**
     * Callback invoked while the number picker value has changed by sliding or tapping.
     * @param picker 此 NumberPicker
     * @param oldVal previous value
     * @param newVal current value
     */
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Called for each step of the wheel, so OK sends the last value reached.
        mCurCircleValue = newVal
    }


    /**
     * 设置numberPicker显示的两数值间距
     *
     */
    private fun setPickerMargin(picker: NumberPicker) {
        // The cast needs the picker to sit inside a LinearLayout. The end margin of 100 pixels is
        // set both through setMargins and through marginEnd.
        val layoutParams = picker.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, 0, 100, 0)

        layoutParams.marginStart = 0
        layoutParams.marginEnd   = 100
    }

    /**
     * 设置分割线颜色
     */
    private fun setDividerColor(picker: NumberPicker) {
        try {
            // Reaches the picker's private divider drawable by reflection. On a platform without
            // that field the exception is printed and the default divider stays.
            val selectionDivider = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
            if (selectionDivider != null) {
                selectionDivider.isAccessible = true
                selectionDivider[picker] = ColorDrawable(resources.getColor(R.color.huaJiang2))
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * 设置分割线间距
     */
    private fun setNumberPickerDivider(picker: NumberPicker) {
        // Searches the declared fields by name and sets the width field to 100, stopping at the
        // first match. Without the field, nothing changes.
        val pickerFields: Array<Field> = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDividerWidth") {
                pf.isAccessible = true
                try {
                    pf[picker] = 100
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                break
            }
        }
    }

    //#### 后台服务器关联
    private fun getHistoryRecord(type: String) {
        // Requests history of the given type for mSensorId. Only a 200 status with retVal "1"
        // reaches parseTLM, which uses the same type to size the series.
        try {
            // 获得指定type的历史数据
            Fuel.post("http://plant-app.example/mobile.ashx")
                .body("operationCode=GetHistoryRecord&userId=" + setUserId() +
                        "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                        "&sensorId=" + URLEncoder.encode(mSensorId, "UTF-8") +
                        "&type=" + URLEncoder.encode(type, "UTF-8")
                ).response { _, response, result ->
                    if(response.statusCode != HttpURLConnection.HTTP_OK){
                        GlobalValues.showResponseMsg(response, getContext()!!)
                        return@response
                    }
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    if(retVal != "1"){
                        val errMsg = Json(String(response.data)).obj().getString("errMsg")
                        val stackTrace = Thread.currentThread().stackTrace
                        GlobalValues.handleErrMsg(retVal, stackTrace[2].methodName + ":" + errMsg, this.getContext()!!)
                        return@response
                    }

                    parseTLM(response, type)
                }
        }catch (e : Exception){
            e.message
        }
    }

    /**
     * 解析获取历史数据的结果，把温度、湿度、光照和花语数据设置到图表数据中。
     *
     * type: 数据类型。
     *
     * response: 服务器返回的结果。通常是JSON。
     *
     */
    private fun parseTLM(response: Response, type: String) {
        try {
            Log.i(TAG, "response.data.size = " + response.data.size)
            // resultMsg is a JSON object string holding the temperature, moisture, light and talk
            // arrays.
            val resultMsg: String = Json(String(response.data)).obj().getString("resultMsg")
            // 参数 temperature、talk、moisture、light
            val jobj = Json(resultMsg).obj()
            val t1JSONArray: JSONArray?
            val t2JSONArray: JSONArray?
            val lJSONArray: JSONArray?
            val wJSONArray: JSONArray?
            t1JSONArray = JSON.parseArray(jobj.getString("temperature"))
            lJSONArray = JSON.parseArray(jobj.getString("light"))
            t2JSONArray = JSON.parseArray(jobj.getString("moisture"))
            // 花语
            wJSONArray = JSON.parseArray(jobj.optString("talk"))

            // 任一数组为空则不处理
            if (t1JSONArray == null || lJSONArray == null || t2JSONArray == null || wJSONArray == null) {
                // A null array returns before the lists are cleared, so the chart from an earlier
                // load stays on screen.
                return
            }
            // size はきっと同じだと思う。
            if (t1JSONArray.size != 0 || lJSONArray.size != 0 || t2JSONArray.size != 0 || wJSONArray.size != 0) {
                // 清空图表数据
                clearAndInvalidateChartData()

                //### type变化的数据保存起来
                copyTLMData2other(type)

                //### setTextTIme
                setTextLableTime()

                // By now the lists have been cleared and pre-filled with zero entries by
                // copyTLMData2other. Every slot from 0 to 71 for type "0", or to 29 for other
                // types, already exists.
                var tmp = 0
                // The count comes from the temperature array, and the other three arrays are read
                // at the same index, so they must be at least as long.
                for (i in 0 until t1JSONArray.size) {
                    // Each record's time picks the slot it fills, while the entry's x is the loop
                    // index. For example, i 0 with time 5 stores x 0 in slot 5. The time must fall
                    // inside the pre-filled range.
                    tmp =
                        Json(t1JSONArray[i].toString()).obj().getString("time")
                            .toInt() // get 时间
                    // 设置TLM三元组数据，把服务器返回Data数值转换成有效值。
                    //### Set温度
                    var tmpValue =
                        Json(t1JSONArray[i].toString()).obj().getString("data")
                            .toFloat() // get Temprature

                    // 范围约束
                    tmpValue = chooseNum(tmpValue, -10f, 50f)

                    // Temperatures are clamped to -10..50 first, so 60 is drawn and shown as 50.
                    yValsDayT[tmp] = Entry(i.toFloat(), tmpValue, "0")
                    //### Set 湿度
                    var tmpValue2 =
                        Json(t2JSONArray[i].toString()).obj().getString("data")
                            .toFloat()
                    // 范围约束
                    tmpValue2 = chooseNum(tmpValue2, 0f, 100f)

                    // Moisture is clamped to 0..100 before it is stored.
                    yValsDayM[tmp] = Entry(i.toFloat(), tmpValue2, "0")

                    //### light
                    var tmpValue3 =
                        Json(lJSONArray[i].toString()).obj().getString("data")
                            .toFloat()

                    // 范围约束
                    tmpValue3 = chooseNum(tmpValue3, 0f, 100000f)

                    //--- 原始数据保存bak
                    yValsDayL_bak[tmp] = Entry(i.toFloat(), tmpValue3, "0")
                    //--- END 原始数据保存bak

                    //--- 转换成图像显示用的值
                    tmpValue3 = changeLightValue(tmpValue3)

                    // The drawn light value is the scaled one, which stays within 0 to 100 like
                    // moisture.
                    yValsDayL[tmp] = Entry(i.toFloat(), tmpValue3, "0")
                    //### Set花原言葉
                    val tmpValueW =
                        Json(wJSONArray[i].toString()).obj().getString("data")
                            .toString()

                    val tmpContent = GlobalValues.htmlToString3(tmpValueW)
                    // The words are stored per slot so setTextAndWarning can show them for a
                    // tapped or dragged slot.
                    yValsDayWords[tmp].content = tmpContent
                }
                // 循环画图往X轴递增，与取数值的index不同
                Log.i(TAG, "type=${type}, t2.size = " + t1JSONArray.size)
                // Builds the data sets from the filled lists, measures the chart and highlights
                // slot 71.
                setupLineChartData()
            } else {
                // ４つの数値がない場合。
                // 其他画面显示－＞ 测定数据画面隐藏
                findViewById<LinearLayout>(R.id.line_show_time).apply {
                    // With four empty arrays, the time row, flag row and words row are hidden, and
                    // the chart shows its no-data text.
                    visibility = View.INVISIBLE
                }
                findViewById<LinearLayout>(R.id.line_show_flag).apply {
                    visibility = View.INVISIBLE
                }
                findViewById<LinearLayout>(R.id.line_flower_say).apply{
                    visibility = View.INVISIBLE
                }

                //## 設定：データなし表示
                findViewById<LineChart>(R.id.lineChart2).setNoDataText("没有数据可用")
                findViewById<LineChart>(R.id.lineChart2).invalidate()
            }
        } catch (e: Exception) {
            // Any parse failure, such as a non-numeric data field, is logged. The lists may then
            // be left partly filled.
            Log.e(TAG, "parseTLM: " + e.message)
        }
    }


    /**
     * Set by setupLineChartData on each load. Each wraps the matching list object.
     */
    private lateinit var dataSetT: LineDataSet
    private lateinit var dataSetM: LineDataSet
    private lateinit var dataSetL: LineDataSet

    private fun setTextLableTime() {
        var list: java.util.ArrayList<String> = java.util.ArrayList()
        // Seven labels, one every 4 hours from 24 hours ago to now, filling tv_t1 through tv_t7.
        for (i in 24 downTo 0 step 4) {
            list.add(GlobalValues.getCurTime(i))
        }
        // Builds 72 labels, one per 20 minutes going back 24 hours; skipping 71 keeps the count at
        // 72 so label index lines up with entry index.
        for (i in 72 downTo 0) {
            if (i == 71) continue
            timeHourAndMinute.add(GlobalValues.getCurHourMinute(i * 20))
        }

        if (list.size >= 7) {
            findViewById<TextView>(R.id.tv_t1).text = list[0]
            findViewById<TextView>(R.id.tv_t2).text = list[1]
            findViewById<TextView>(R.id.tv_t3).text = list[2]
            findViewById<TextView>(R.id.tv_t4).text = list[3]
            findViewById<TextView>(R.id.tv_t5).text = list[4]
            findViewById<TextView>(R.id.tv_t6).text = list[5]
            findViewById<TextView>(R.id.tv_t7).text = list[6]
        }
        // Shows the rows that parseTLM hides when a load has no data.
        findViewById<LinearLayout>(R.id.line_show_time).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_show_flag).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_flower_say).visibility = View.VISIBLE

    }

    /**
     * All three lines get the same style: width 2, no circles, fill or value labels, and a dashed
     * vertical highlight line with 10-unit dashes and gaps.
     */
    private fun setLineDataSet(dataSet: LineDataSet, color: Int) {

        dataSet.color = color
        dataSet.setCircleColor(color)
        dataSet.lineWidth = 2f
        dataSet.circleRadius = 1f
        dataSet.setDrawCircleHole(false)
        dataSet.setDrawCircles(false)
        dataSet.setDrawFilled(false)
        dataSet.highlightLineWidth = 2f
        dataSet.setHighLightColor(resources.getColor(R.color.huaJiang3))
        dataSet.setDrawHighlightIndicators(false)
        dataSet.setDrawVerticalHighlightIndicator(true)//设置竖线
        dataSet.enableDashedHighlightLine(10f, 10f, 0f);
        dataSet.setDrawValues(false);

    }

    private fun setupLineChartData() {
        // The labels are empty because the legend is turned off in setDataSetsToChart.
        dataSetT = LineDataSet(yValsDayT, "")
        dataSetM = LineDataSet(yValsDayM, "")
        dataSetL = LineDataSet(yValsDayL, "")
        setLineDataSet(dataSetT, resources.getColor(R.color.chart_t2))
        setLineDataSet(dataSetM, resources.getColor(R.color.chart_m))
        setLineDataSet(dataSetL, resources.getColor(R.color.chart_l))
        setDataSetsToChart(dataSetT, dataSetM, dataSetL)
        // Reads the chart's content rectangle, so it depends on the chart having been laid out;
        // before layout the rectangle can be empty and piece comes out near zero.
        getLineChartSize()
        // Index 71 is the last point of a 72-entry day series; yValsDayT must already hold at
        // least 72 entries or the lookup in setHighlight throws.
        setHighlight(71f)
    }

    private fun getLineChartSize() {
        val lineChart2 = findViewById<LineChart>(R.id.lineChart2)
        val rWidth = lineChart2.contentRect
        // This is half the content width, not the midpoint's screen x: with left 40 and right 760
        // it gives 360, not 400.
        xMiddle = ((rWidth.right - rWidth.left) / 2).toFloat()
        xLeft = (rWidth.left).toFloat()
        xRight = (rWidth.right).toFloat()
        // Width of one of 72 slots across the content area; for a content area from 0 to 719 this
        // is (719 - 0 + 1) / 72 = 10.
        piece = (xRight - xLeft + 1) / 72
    }

    private fun setDataSetsToChart(
        dataSetT: LineDataSet,
        dataSetM: LineDataSet,
        dataSetL: LineDataSet
    ) {
        var dataSets = java.util.ArrayList<ILineDataSet>()
        // The sets are added as temperature, moisture and light, so data set index 0 is the
        // temperature line that every Highlight here refers to.
        dataSets.add(dataSetT)
        dataSets.add(dataSetM)
        dataSets.add(dataSetL)

        var lineData = LineData(dataSets)

        val lineChart2 = findViewById<LineChart>(R.id.lineChart2)
        lineChart2.data = lineData



        var desc = lineChart2.description
        desc.isEnabled = false
        lineChart2.setPinchZoom(false)
        // Scaling, pinch zoom and double-tap zoom are all off, so a drag reaches onChartTranslate
        // instead of moving the view.
        lineChart2.setScaleEnabled(false)
        lineChart2.setDoubleTapToZoomEnabled(false)
        lineChart2.xAxis.setDrawLabels(false)//设置是否绘制轴上的标签
        lineChart2.xAxis.setDrawGridLines(false)//设置和是否绘制与x轴相应点的网格线


        var xAxis = lineChart2.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM


        lineChart2.axisLeft.setDrawAxisLine(false)
        lineChart2.axisRight.setDrawAxisLine(false)
        lineChart2.axisLeft.setDrawLabels(false)//关闭左轴坐标轴上的数据显示
        lineChart2.axisRight.setDrawLabels(false)
        // Shows all 72 points (x 0 to 71) at once; with zoom and scaling disabled the view never
        // pans.
        lineChart2.setVisibleXRange(0f, 71f)//设置最大可见范围

        var legend = lineChart2.legend
        legend.isEnabled = false //隐藏图例

        /**
         * markerView
         */
        val mv = MyMarkerView(
            this, R.layout.content_marker_view,
            timeHourAndMinute, lineChart2
        )
        // The marker gets the time labels, so timeHourAndMinute must be filled before the marker
        // shows a highlighted index.
        lineChart2.setMarkerView(mv)

    }

    /*
     *x:要高亮的数据点的横坐标索引
     */
    private fun setHighlight(x: Float) {
        selectedIndex = x.toInt()
        // The y value is taken from the first data set (index 0), so the highlight always sits on
        // that line; x must be a valid index into yValsDayT.
        mLastHighlight = Highlight(x, yValsDayT[x.toInt()].y, 0);
        findViewById<LineChart>(R.id.lineChart2).highlightValue(mLastHighlight, true);
    }

    private fun copyTLMData2other(type: String) {
        // Type "0" means one 72-point day; any other type gives 30 points. Entries are appended,
        // so callers clear the lists first to avoid duplicate indices.
        val length = when (type) {
            "0" -> 72
            else -> 30
        }
        for (i in 0 until length) {
            yValsDayT.add(Entry(i.toFloat(), 0f, "0"))
            yValsDayM.add(Entry(i.toFloat(), 0f, "0"))
            yValsDayL.add(Entry(i.toFloat(), 0f, "0"))
            yValsDayL_bak.add(Entry(i.toFloat(), 0f, "0"))
            // Word entries start with empty content, so every slot has text even when the reply
            // has no words for it.
            yValsDayWords.add(PlantDetail2.DataWordsContent(i, ""))
        }
    }

    /**
     * The data sets hold these same list objects, so clearing them empties the chart; invalidate
     * only forces a redraw.
     */
    private fun clearAndInvalidateChartData() {
        yValsDayT.clear()
        yValsDayM.clear()
        yValsDayL.clear()
        yValsDayL_bak.clear()
        yValsDayWords.clear()
        findViewById<LineChart>(R.id.lineChart2).invalidate()

    }

    //亮度值按区间换算：[0,100]、(100,1000]、(1000,5000]、(5000,20000]、(20000,100000] 依次加上 0、20、40、60、80，超出范围为0
    private fun changeLightValue(value: Float): Float {
        var temp = 0f
        when {
            // Maps each range onto a band of 20, e.g. 500 gives 20 + 500 * 20 / 1000 = 30 and 3000
            // gives 40 + 3000 * 20 / 5000 = 52. Negative input, NaN and values above 100000 fall
            // to 0.
            value.toDouble() in 0.0..100.0 -> temp = value * 20 / 100
            value <= 1000 && value > 100 -> temp = 20 + value * 20 / 1000
            value <= 5000 && value > 1000 -> temp = 40 + value * 20 / 5000
            value <= 20000 && value > 5000 -> temp = 60 + value * 20 / 20000
            value <= 100000 && value > 20000 -> temp = 80 + value * 20 / 100000
            else -> temp = 0f
        }
        return temp
    }

    /**
     * Clamps value into [min, max]; for example 120 with bounds 0 and 100 returns 100. NaN fails
     * every comparison and is returned unchanged.
     */
    private fun chooseNum(value: Float, min: Float, max: Float): Float {
        var temp = value
        if (value in min..max) {
            temp = value
        } else {
            if (value < min) temp = min
            if (value > max) temp = max
        }
        return temp
    }

    private fun readFlowerSayContent() {

    }

    /**
     * Holds one row of strings: the index, a low and a high value, and two more values.
     * initDataOnly creates indexes 0 to 3 with "5", "35", "5" and "25000".
     */
    data class DataClassTML(
        var index: Int,
        var low: String,
        var high: String,
        var mVal: String,
        var lVal: String
    )

    /**
     * One slot of chart words. content is mutable, so parseTLM fills the pre-made slots in place.
     */
    data class DataWordsContent(
        var index: Int,
        var content: String
    )

    /**
     * Scroll states are not used, and the chosen value comes from onValueChange.
     */
    override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {
    }

    /**
     * Keeps the list reference passed in, so it renders whatever that list holds at bind time.
     * Each row splits one "+"-joined string.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?) : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private var itemClickListener: IKotlinItemClickListener? = null
        /**
         * Reused by every bind, so it only holds the fields of the last row bound.
         */
        private var s: MutableList<String> = ArrayList()
        private var context: Context? = null
        private var list: ArrayList<String>? = null

        init {
            this.context = mContext
            this.list = list
        }

        class MyHolder : RecyclerView.ViewHolder {
            var title: TextView
            var content: TextView
            var image: ImageView
            var image2: ImageView
            var image3: ImageView
            var line: LinearLayout

            /**
             * Every lookup assumes item_related_article holds all six ids; a missing one fails
             * when the view is inflated into this holder.
             */
            constructor(itemView: View?) : super(itemView!!) {
                title = itemView!!.findViewById(R.id.tv_related_article_one)
                content = itemView!!.findViewById(R.id.tv_related_article_two)
                image = itemView!!.findViewById(R.id.iv_related_article_one)
                image2 = itemView!!.findViewById(R.id.iv_related_article_two)
                image3 = itemView!!.findViewById(R.id.iv_related_article_three)
                line = itemView!!.findViewById(R.id.line_related_article_image4)
            }


        }

        /**
         * Inflated against the parent without attaching it, then wrapped in a holder that looks up
         * all six views.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_related_article, parent, false)
            return MyHolder(view)
        }

        /**
         * Throws if the adapter was built with a null list.
         */
        override fun getItemCount(): Int = list?.size!!

        /**
         * Resets and fills one row. Type "9" shows the plant image by id, and other types lay out
         * one to three images from index 3.
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                // Each entry is "type+id+title+images+content"
                s = list!![position].split("+") as MutableList<String>
                // Index 2 is the title and index 4 the content, so each string needs at least five
                // fields. A shorter one throws into the catch below.
                holder.title.setText(s[2])
                holder.content.setText(s[4])
                // The second and third images are hidden on every bind, so a recycled holder does
                // not keep images from another row.
                holder.image2.visibility = View.GONE
                holder.image3.visibility = View.GONE
                // Type "9" rows ignore the images field: the image is fetched by id (s[1]) at
                // 500x500 and the title text is reused for the content line.
                if (s[0] == "9") {
                    holder.title.setText(s[2])
                    holder.content.setText(s[2])
                    holder.content.visibility = View.VISIBLE
                    holder.line!!.visibility = View.VISIBLE
                    holder.image.visibility = View.VISIBLE
                    val str = "http://app.plantguide.example/image.aspx?id=" + s[1] + "&width=500&height=500"
                    Glide.with(context!!).load(str).into(holder.image)
                } else {
                    // Index 3 holds the JSON array of image paths.
                    setImage(holder, s[3])
                }
                //更多资讯
                holder.itemView.findViewById<TextView>(R.id.tv_related_article_one).setOnClickListener {
                    // All five views report the same position. The listener is dereferenced with
                    // !!, so it must be set before the first tap, as initView does.
                    itemClickListener!!.onItemClickListener(position)
                }
                holder.itemView.findViewById<TextView>(R.id.tv_related_article_two).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                //更多资讯图片
                holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_one).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_two).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
                holder.itemView.findViewById<RoundImageView>(R.id.iv_related_article_three).setOnClickListener {
                    itemClickListener!!.onItemClickListener(position)
                }
            } catch (e: Exception) {
                // Bind failures are logged under the activity's tag text, and the row keeps
                // whatever it showed before.
                Log.e("PlantDetail2", e.message)
            }
        }

        private fun setImage(holder: MyHolder, str: String) {
            try {
                // Strings shorter than two characters cannot hold a JSON array, so the images stay
                // as the layout or a recycled holder left them.
                if (str.length < 2) return
                val jsonElement = JsonParser().parse(str)
                // A value that is not a JSON array throws and is caught at the end of this method.
                val element = jsonElement.asJsonArray
                holder.title.visibility = View.VISIBLE
                holder.content.visibility = View.VISIBLE
                holder.line!!.visibility = View.VISIBLE
                // Arrays of size 0 or over 100 match no branch, so no image is loaded, though
                // title, content and the image row were just made visible.
                when (element.size()) {
                    1 -> { //1's
                        holder.image.visibility = View.VISIBLE
                        // A single image is requested at 500 by 500 and shown alone. The row keeps
                        // the height it already had.
                        val img1 = element[0].asString
                        // A value without "http:" is treated as a path on the app host and
                        // prefixed; one with it is used as given. Either way the size is appended
                        // with "&", so the value is expected to already carry a query string.
                        if (img1.indexOf("http:") == -1) {
                            val strImg1 = "http://app.plantguide.example/" + img1 + "&width=500&height=500"
                            Glide.with(context!!).load(strImg1).into(holder.image)
                        } else Glide.with(context!!).load(img1 + "&width=500&height=500").into(holder.image)
                    }
                    2 -> {//2's
                        holder.image.visibility = View.VISIBLE
                        holder.image2.visibility = View.VISIBLE
                        // The row width is the screen width minus 49dp; e.g. on a 1080px screen at
                        // 3x density, 1080 - 147 = 933px wide and 933 * 0.375 = 349px tall for two
                        // images.
                        val x: Int = Util.GetWindowSize(context).x
                        val pic = Util.Dp2Px(context, 49f)
                        try {
                            holder.line!!.layoutParams = LinearLayout.LayoutParams(x - pic, (((x - pic) * 0.375).toInt()))
                            val img1 = element[0].asString
                            val img2 = element[1].asString
                            if (img1.indexOf("http:") == -1) {
                                val strImg1 = "http://app.plantguide.example/" + img1 + "&width=300&height=300"
                                Glide.with(context!!).load(strImg1).into(holder.image)
                            } else Glide.with(context!!).load(img1 + "&width=300&height=300").into(holder.image)
                            if (img2.indexOf("http:") == -1) {
                                val strImg1 = "http://app.plantguide.example/" + img2 + "&width=300&height=300"
                                Glide.with(context!!).load(strImg1).into(holder.image2)
                            } else Glide.with(context!!).load(img2 + "&width=300&height=300").into(holder.image2)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    in 3..100 -> {//3's

                        holder.image.visibility = View.VISIBLE
                        holder.image2.visibility = View.VISIBLE
                        holder.image3.visibility = View.VISIBLE
                        val x: Int = Util.GetWindowSize(context).x
                        val pic = Util.Dp2Px(context, 49f)
                        try {
                            // A LinearLayout.LayoutParams is set here, so the parent of the row
                            // view has to be a LinearLayout.
                            holder.line?.layoutParams = LinearLayout.LayoutParams((x - pic), (((x - pic) * 0.25).toInt()))
                            // Only the first three paths are loaded, even when the array holds
                            // more; for example, five paths show images 0 to 2. The row is a
                            // quarter of its width tall, so 933 px wide gives 233 px.
                            val img0 = element[0].asString
                            val img1 = element[1].asString
                            val img2 = element[2].asString
                            if (img0.indexOf("http:") == -1) {
                                val strImg1 = "http://app.plantguide.example/" + img0 + "&width=300&height=300"
                                Glide.with(context!!).load(strImg1).into(holder.image)
                            } else Glide.with(context!!).load(img0 + "&width=300&height=300").into(holder.image)
                            if (img1.indexOf("http:") == -1) {
                                val strImg1 = "http://app.plantguide.example/" + img1 + "&width=300&height=300"
                                Glide.with(context!!).load(strImg1).into(holder.image2)
                            } else Glide.with(context!!).load(img1 + "&width=300&height=300").into(holder.image2)
                            if (img2.indexOf("http:") == -1) {
                                val strImg1 = "http://app.plantguide.example/" + img2 + "&width=300&height=300"
                                Glide.with(context!!).load(strImg1).into(holder.image3)
                            } else Glide.with(context!!).load(img2 + "&width=300&height=300").into(holder.image3)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Must be called before any row is tapped, because the click handlers dereference the
         * stored listener.
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Receives the adapter position of the row whose title, content or image was tapped.
         */
        interface IKotlinItemClickListener {
            /**
             * 点击条目
             */
            fun onItemClickListener(position: Int)
        }
    }
}

