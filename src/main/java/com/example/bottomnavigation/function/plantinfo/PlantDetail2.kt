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

class PlantDetail2 : ToolBarActivity(),
    NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener,
    NumberPicker.Formatter, CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener {
    private var adapter: KotlinRecycleAdapter? = null
    private var cv: View? = null
    private var dlgWait: Dialog? = null
    private var ferliziterTipDlg: Dialog? = null
    private var protocolDlg: Dialog? = null
    private var dataSetL: LineDataSet? = null
    private var dataSetT: LineDataSet? = null
    private var dataSetM: LineDataSet? = null
    private val TAG = PlantDetail2::class.java.simpleName
    private var piece = 0f
    private var xLeft = 0f //触点与左图标横坐标
    private var xMiddle = 0f //触点与中间图标横坐标
    private var xRight = 0f //触点与右图标横坐标

    private lateinit var mLastHighlight: Highlight

    private var mCurCircleValue = 0

    private var mSensorId = ""
    private var bHasSensor: String = "0"      //植物是否有传感器
    private var plantID = ""
    private var plantID2 = ""
    private var plantID3 = ""
    private var plantID4 = ""
    private var url2 = ""
    private var url3 = ""
    private var url4 = ""
    private var plantName = ""
    private var mPlantIcon: String = ""
    private var mInputtype = ""

    private var mUserId: String = ""
    private var mUserName: String = ""
    private var mGroupId = ""


    //绑定植物环
    //1, 绑定的植物
    //2, 自动绑定成功的云标签植物
    //3, 自动绑定失败的植物
    //4, 没有绑定手机的植物
    private var mCircleType = 1
    private var mSeasonType = 0


    private val APP_SERVER = 1

    private var bMoistureWarning = "0"
    private var bLightWarning = "0"
    private var bTemperWarning = "0"

    companion object {
        private var mRecyclerView: RecyclerView? = null
        private var list = ArrayList<String>()
    }


    private val TYPE_T = "1"
    private val TYPE_M = "2"
    private val TYPE_L = "3"
    private val TYPE_F = "4"
    private val T = arrayOf("温度正常", "温度过高", "温度过低")
    private val M = arrayOf("湿度正常", "湿度过低")
    private val L = arrayOf("光照正常", "光照过高")
    private val F = arrayOf("肥力正常", "肥力过高", "肥力过低")

    private val planTipInfo = arrayOf(
        "今日无养护任务",
        "今天是浇水日",
        "今日是施肥日",
        "今天是浇水和施肥日"
    )
    private val dayTipInfo = arrayOf("水", "肥", "兼")           //今日的养护任务设置: 1：浇水， 2：施肥， 3:浇水和施肥

    private val yValsDayT = ArrayList<Entry>()
    private val yValsDayM = ArrayList<Entry>()
    private val yValsDayL = ArrayList<Entry>()
    private val yValsDayL_bak = ArrayList<Entry>()
    private val yValsDayWords = ArrayList<DataWordsContent>()
    private val timeHourAndMinute = ArrayList<String>()
    private var selectedIndex = 36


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


    private var mCurDay = 0
    private var mCurMonth = 0
    private var mCurYear = 0
    private var mYear = 0

    private var curSeasonT1 = "0"
    private var curSeasonT2 = "0"
    private var curSeasonM = "0"
    private var curSeasonL = "0"

    private val valArrayTML = ArrayList<DataClassTML>()

    private val VALUE_F_MIN = 200
    private val VALUE_F_MAX = 3000

    private var mCurValue_f: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_detail2)
        super.onCreate(savedInstanceState)
        initDataOnly()
        initViewAndEvent()
        initData()
    }

    private fun initDataOnly() {
        for (i in 0..3) {
            val vTML = DataClassTML(i, "5", "35", "5", "25000")
            valArrayTML.add(vTML)
        }
    }


    @SuppressLint("NewApi")
    private fun initData() {
        val wm = windowManager
        val d = wm!!.defaultDisplay
        val width = d.width
        val imageView = findViewById<ImageView>(R.id.iv_plant_image)
        val layoutParams = imageView.layoutParams
        layoutParams.height = (width - 40) * 3 / 4
        initDataIntent()
        initMonthCalender()
        if (bHasSensor.equals("1")) {
            getHistoryRecord("0")
            sendRequestToServer(APP_SERVER)
            initWarningData()
        }
        getMonthlyCalendar(GlobalValues.curYearMonthDay2)
        getFlowerGroup()
        getRelatedArticle()

    }

    //get plant detail
    private fun getRelatedArticle() {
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
                        showResponseMsg(response, this)
                    } else {
                        val jsonRet =
                            Json((response.data).toString(charset("UTF-8"))).obj().getString("retVal")
                        when (jsonRet) {
                            "1" -> {
                                val resultMsg = (response.data).toString(charset("UTF-8"))
                                val message = JSONObject(resultMsg).optString("resultMsg")
                                parseRelatedArticle(message)
                            }
                            else -> {
                                val msg =
                                    Json((response.data).toString(charset("UTF-8"))).obj()
                                        .getString("errMsg")
                                handleErrMsg(jsonRet, Thread.currentThread().stackTrace[2].methodName + ":" + msg, this)
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        } finally {
        }
    }

    private fun parseRelatedArticle(resultMsg: String) {
        try {
            list.clear()
            val plantDetail = JSONObject(resultMsg).optString("plantDetail")
            val relatedReadings = JSONObject(resultMsg).optString("relatedReadings")

            val imageList = JSONObject(plantDetail).optString("plantImageId")
            val abstract = JSONObject(plantDetail).optString("growthHabit")
            if (imageList.length > 0) {
                val item = "9" + "+" + imageList + "+" + abstract + "+" + "+" + "+" + ""
                list.add(item)
            }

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
                val item = "$type" + "+" + "$id" + "+" + "$title" + "+" + "$imgs" + "+" + "$content" + "+" + "$url"
                list.add(item)
            }

            if (list.isNotEmpty()) {
                initView()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        }

    private fun initView() {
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
        adapter?.setOnKotlinItemClickListener(object :
            KotlinRecycleAdapter.IKotlinItemClickListener{
                override fun onItemClickListener(position: Int) {

                    if (list[position].isEmpty()) {
                        return
                    }
                    Log.i(TAG, "position = $position")
                    val item = list[position]
                    val itemStrArray =
                        item.split("+").toTypedArray()

                    // "9" marks the plant's own detail entry
                    if (itemStrArray[0] == "9") {
                        val urlXQ =
                            "http://app.plantcare.example/plant_detail.aspx?type=2&id=$plantID&nav=true"
                        val intent =
                            Intent(getContext(), HuadianItemDetail::class.java)
                        intent.putExtra("huadian_url", urlXQ)
                        startActivity(intent)
                        return
                    }

                    goPlantDetail(itemStrArray[5])
                }
            })

    }

    private fun goPlantDetail(url: String) {
        val urlXQ = "http://app.plantcare.example/$url"
        val intent =
            Intent(getContext(), HuadianItemDetail::class.java)
        intent.putExtra("huadian_url", urlXQ)
        startActivity(intent)

    }


    private fun initWarningData() {
        val curSeason = GlobalValues.curSeason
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
                                val groupInfo = Json(resultMsg).obj().getString("resultMsg")
                                val groupId = Json(groupInfo).obj().optString("groupId")
                                val plantName = Json(groupInfo).obj().optString("plantName")
                                val userCount = Json(groupInfo).obj().optString("userCount")
                                val userHeadImageList = Json(groupInfo).obj().optString("userHeadImageList")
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



}
