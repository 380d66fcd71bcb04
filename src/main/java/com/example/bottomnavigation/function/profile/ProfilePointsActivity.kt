/*
 * Shows the user's points page: a seven-cell check-in strip and a list of gifts that can be
 * redeemed with points. Both are filled by HTTP GET requests sent on create and again whenever an
 * UpdateProfilePointsActEvent arrives on the main thread. The check-in response sets the header
 * views, the progress bar, mAvailPoints and isSeventhDay, then rebuilds list for the grid. The
 * gift response replaces listGift. Tapping a gift compares its cost with mAvailPoints and either
 * opens a not-enough-points dialog or starts AddressAct. A "1" in the has_signed_today extra makes
 * the next successful check-in response also open the check-in dialog.
 */
package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.CheckInRecordBean
import com.example.bottomnavigation.bean.CheckInRecordBean2
import com.example.bottomnavigation.bean.PointsGiftListBean
import com.example.bottomnavigation.event.UpdateProfilePointsActEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.adapter.CheckInRecordAdapter
import com.example.bottomnavigation.function.adapter.PointsGiftListAdapter
import com.example.bottomnavigation.function.dialog.CommonDrawDialog
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.function.pointsdraw.AddressAct
import com.example.bottomnavigation.function.pointsdraw.MyPrizeAct
import com.example.bottomnavigation.function.pointsdraw.PointDrawAct
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.listener.ItemClickCallBack
import com.example.bottomnavigation.param.GetPointsCheckInRecordParam
import com.example.bottomnavigation.param.GetPointsGiftListParam
import com.example.bottomnavigation.utils.TurnDataUtil
import com.example.bottomnavigation.view.RoundImageView
import com.google.gson.Gson

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfilePointsActivity : ToolBarActivity() {
    private val TAG = ProfilePointsActivity::class.java.simpleName

    /**
     * Copied from the "has_signed_today" extra. Only "1" has an effect: the next successful
     * check-in response shows the dialog and then resets this to "", so one extra yields at most
     * one dialog.
     */
    private var mHasSignedToday : String = ""
    /**
     * Set in fillData1 when continueDay is a nonzero multiple of 7 and never set back to false
     * there. showCheckInDlg reads it to pick the result image.
     */
    private var isSeventhDay = false // 当前签到是否是7的倍数,，看到签到结果的对话框对不对
    /**
     * Taken from the check-in response's point field. It stays 0 until such a response parses, so
     * until then any gift with a positive cost opens the not-enough-points dialog.
     */
    private var mAvailPoints = 0 // 可用积分

    /**
     * A new Dialog is built on every showCheckInDlg call; hideCheckInDlg dismisses whichever one
     * was built last.
     */
    private lateinit var checkInDlg : Dialog

    private var rvCheckInRecord: RecyclerView? = null
    /**
     * Shared with adapter; fillAdperData clears it and refills it with exactly seven entries, one
     * per grid cell.
     */
    private lateinit var list : ArrayList<CheckInRecordBean2>
    private lateinit var adapter : CheckInRecordAdapter

    private var rvGiftList: RecyclerView? = null
    /**
     * Shared with adapterGift. Click positions from the adapter index straight into it, so it must
     * hold what the adapter is showing.
     */
    private lateinit var listGift: ArrayList<PointsGiftListBean>
    private lateinit var adapterGift : PointsGiftListAdapter

    /**
     * Rebuilt on each tap on a gift the user cannot afford; hideDialog checks isInitialized
     * because no such dialog may have been built yet.
     */
    private lateinit var commonDialog: CommonDrawDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the content view already exists while the
        // base class's onCreate runs.
        setContentView(R.layout.activity_profile_points)
        super.onCreate(savedInstanceState)
        setTitle("我的积分")

        registerEventBus()

        rvCheckInRecord = findViewById(R.id.rv_check_in_record)
        rvGiftList = findViewById(R.id.rv_gift_show)

        // The adapters and their lists must exist before initData, because the network callbacks
        // fill list and listGift and notify the adapters; the lateinit fields would not be
        // initialised otherwise.
        initView1()
        initView2()
        initViewAndEvent()
        initData()

        DeleteActivityApplication.addActivity(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: UpdateProfilePointsActEvent) {
        // Reloads both sections. The check-in dialog reappears only if mHasSignedToday is still
        // "1", meaning no check-in response has succeeded yet.
        Log.i(TAG, "\n\nonReceivedEvent:---------------------\n\n")
        getCheckInRecordData()
        getGiftListData()
    }

    private fun initView1() {
        list = ArrayList()
        // Seven columns, so the seven entries fillAdperData builds form a single row.
        val layoutManagerTrend = GridLayoutManager(this, 7)
        rvCheckInRecord!!.setLayoutManager(layoutManagerTrend)
        adapter = CheckInRecordAdapter(getContext()!!, list)
        adapter.setOnclickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {

            }
        })
        rvCheckInRecord!!.setAdapter(adapter)
    }


    private fun initView2() {
        listGift = ArrayList()
        val layoutManagerFans = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvGiftList!!.setLayoutManager(layoutManagerFans)
        adapterGift = PointsGiftListAdapter(getContext()!!, listGift)

        adapterGift.setOnclickCallBack(object : ItemClickCallBack {
            override fun onClick(view: View, position: Int) {
                // position is an index into listGift, the list backing adapterGift.
                getGiftByPoints(position)
            }
        })
        rvGiftList!!.setAdapter(adapterGift)
    }

    private fun getGiftByPoints(position: Int) {
        val item = listGift.get(position)
        // point is a string; toInt throws on a null or non-numeric cost, and nothing here catches
        // it.
        val ponits = item.point!!

        // Strictly greater, so a cost equal to the balance is allowed. For example, a cost of 6000
        // with 5000 available opens the dialog, while 6000 available goes on to AddressAct.
        if (ponits.toInt() > mAvailPoints) {
            commonDialog = CommonDrawDialog.getDialog(
                "积分不足",
                "您的积分不足\n\n马上做任务赚取积分吧"
            )
            // The positive button carries NOT_ENOUGH_POINTS as its type; the callback compares
            // against it to tell that button apart from any other action. Every path closes the
            // dialog first.
            commonDialog.setPositive(
                "我要赚取积分",
                CommonDrawDialog.NOT_ENOUGH_POINTS
            )
            commonDialog.setOnCallBack(object : CommonDrawDialog.OnCallBack {
                override fun onCallBack(view: View?, type: Int) {
                    if (type == CommonDrawDialog.NOT_ENOUGH_POINTS) {
                        hideDialog()

                        val intent = Intent(
                            getContext(),
                            PointsTaskActivity::class.java
                        )
                        startActivity(intent)

                    } else {
                        hideDialog()
                    }
                }
            })
                .setOutCancel(false).show(supportFragmentManager)
        }
        else {

            val bundle = Bundle()
            // The whole gift item is passed as a Parcelable under POINTS_GIFT, together with
            // ENTER_TYPE 1, for AddressAct to read.
            bundle.putParcelable("POINTS_GIFT", listGift.get(position))
            bundle.putInt("ENTER_TYPE", 1)

            AddressAct.start(this, bundle)

        }
    }


    private fun hideDialog() {
        if (this::commonDialog.isInitialized) {
            commonDialog.dismiss()
        }
    }



    private fun initData() {
        // Runs before the check-in request is sent, so mHasSignedToday is already set when the
        // response arrives.
        parseMyIntent()

        getCheckInRecordData()
        getGiftListData()
    }


    private fun parseMyIntent() {
        // A missing extra leaves mHasSignedToday as "", so no dialog is shown.
        val hasSignedToday : String? = intent.getStringExtra("has_signed_today")
        hasSignedToday?.let {
            mHasSignedToday = it
        }
    }


    private fun initViewAndEvent() {
        // Each of these views uses this activity as its listener, so clicks are dispatched by id
        // in onClick.
        findViewById<ImageView>(R.id.iv_tool_back).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_points_info).setOnClickListener(this)
        findViewById<RoundImageView>(R.id.iv_invite_user).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_points_task).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_points_lottery).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_points_buy_record).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_points_detail).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        // Lets ToolBarActivity handle the click first; the when block then dispatches on the view
        // id.
        super.onClick(v)
        when (v.id) {
            R.id.tv_points_info -> {
                howToGetPoints()
            }

            R.id.iv_invite_user -> {
                inviteUser()
            }

            R.id.line_points_task -> {
                pointsTask()
            }

            R.id.line_points_lottery -> {
                pointsLottery()
            }

            R.id.line_points_buy_record -> {
                pointBuyRecord()
            }

            R.id.line_points_detail -> {
                pointsDetail()
            }

            // This id belongs to the close icon in dialog_check_in; showCheckInDlg registers this
            // activity as its listener.
            R.id.iv_check_in_close -> {
                hideCheckInDlg()
            }

            R.id.iv_tool_back -> {
                // Hands the launching intent back as the result, so the caller gets its own extras
                // back with RESULT_OK.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            else -> {
            }
        }
    }


    private fun inviteUser() {

        val intent = Intent(
            getActivity(),
            ProfileInviteUserActivity::class.java
        )
        startActivity(intent)


    }



    private fun pointsTask() {
        val intent = Intent(
            this,
            PointsTaskActivity::class.java
        )
        startActivity(intent)
    }

    private fun pointsLottery() {
        PointDrawAct.start(this)
    }

    private fun pointBuyRecord() {
        MyPrizeAct.start(this, MyPrizeAct.EXCHANGE)
    }

    private fun pointsDetail() {
        IntegralDetailAct.start(this)
    }

    private fun howToGetPoints() {
        val intent = Intent(
            this, HowToGetPointsActivity::class.java
        )
        startActivity(intent)
    }



    private fun hideCheckInDlg() {
        checkInDlg.dismiss()
    }


    private fun showCheckInDlg() {
        checkInDlg = Dialog(getActivity()!!, R.style.BottomDialog)
        // contentView is inflated without a parent. It only gets layout params once
        // checkInDlg.setContentView attaches it, and the MarginLayoutParams cast below relies on
        // that order.
        val contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_check_in, null)
        checkInDlg.setContentView(contentView)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_check_in_close)
        val ivOk = contentView.findViewById<ImageView>(R.id.iv_show_sign_ok)

        ivClose.setOnClickListener(this)
        // Chooses the result image from isSeventhDay. The flag is set by fillData1, which has
        // already run for the same response.
        if (isSeventhDay) ivOk.setImageResource(R.mipmap.btn_home_check_in_tip100) else ivOk.setImageResource(
            R.mipmap.btn_home_check_in_tip
        )

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width =
            resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        checkInDlg.setCanceledOnTouchOutside(true)
        checkInDlg.window!!.setGravity(Gravity.CENTER)
        checkInDlg.show()
    }


    // R.layout.activity_profile_points
    private fun getCheckInRecordData() {
        HttpRequest.httpGet(this, GetPointsCheckInRecordParam(), object :
            ResponseCallBack {
            override fun onSuccess(response: String) {
                // A non-null result is required before filling the views. The dialog check below
                // still runs even when parsing gave null.
                val data = Gson().fromJson(response, CheckInRecordBean::class.java)
                if (data != null) {
                    fillData1(data)
                }
                // Comes after fillData1 so that isSeventhDay reflects this response before the
                // dialog picks its image. The flag is cleared before showing, so later reloads do
                // not reopen the dialog.
                if (mHasSignedToday == "1") {
                    mHasSignedToday = ""

                    showCheckInDlg()
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                // On failure mHasSignedToday is left unchanged, so a later successful reload can
                // still show the pending check-in dialog.
                Toast.makeText(
                    this@ProfilePointsActivity,
                    errorMessage,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
    }


    val test_str = "{\"point\":\"80\",\"dateToday\":\"2020-09-01\",\"maxPoint\":201,\"level\":\"1\",\"continueDay\":6,\"headImageId\":\"1940\",\"minPoint\":1,\"todaySigned\":1,\"pointHistory\":\"80\"}"
    val test_str2 =
        "[{\"point\":\"6000\",\"description\":\"松土移苗挖坑除杂草\",\"imageId\":\"22341\",\"status\":\"1\",\"id\":\"12\",\"point_ori\":\"6000\",\"name\":\"多菌灵500g\"},\n" +
        "{\"point\":\"6400\",\"description\":\"花卉植物杀虫除菌防病害\",\"imageId\":\"22342\",\"status\":\"2\",\"id\":\"11\",\"point_ori\":\"6400\",\"name\":\"营养土10斤装\"},\n" +
        "{\"point\":\"8000\",\"description\":\"高纯氮磷钾、缓释颗粒，花卉菜果通用\",\"imageId\":\"22343\",\"status\":\"2\",\"id\":\"10\",\"point_ori\":\"8000\",\"name\":\"复合肥250g\"},\n" +
        "{\"point\":\"12800\",\"description\":\"各种绿植、花卉、多肉通用\",\"imageId\":\"22344\",\"status\":\"1\",\"id\":\"9\",\"point_ori\":\"12800\",\"name\":\"种花工具4件套\"},\n" +
        "{\"point\":\"15800\",\"description\":\"花草温湿光检测，需配合花盒使用\",\"imageId\":\"19419\",\"status\":\"2\",\"id\":\"8\",\"point_ori\":\"31600\",\"name\":\"花检1根\"},\n" +
        "{\"point\":\"33800\",\"description\":\"实时监测花草温湿光数据\",\"imageId\":\"19420\",\"status\":\"1\",\"id\":\"7\",\"point_ori\":\"67600\",\"name\":\"花草监测仪套装\"}]"


    // R.layout.activity_profile_points
    private fun fillData1(data: CheckInRecordBean) {
        // Any null field forced with !!, non-numeric toInt or zero division ends the update here.
        // Views set before that point keep their new values, while later ones, including
        // mAvailPoints and the check-in grid, keep their old state.
        try {
            val url = "http://app.example/image.aspx?id=" + data.headImageId + "&width=100&height=100" // 图片需要换成缩略图
            Glide.with(this).load(url).apply(GlobalValues.optCircle).into(findViewById<ImageView>(R.id.iv_head_image))

            findViewById<TextView>(R.id.tv_head_level).text = ("LV" + data.level)
            findViewById<TextView>(R.id.tv_head_total).text = ("累积积分" + data.pointHistory)
            findViewById<TextView>(R.id.tv_head_avail).text = ("可用积分" + data.point)
            // getGiftByPoints compares gift costs against this value.
            mAvailPoints = data.point!!.toInt()

            findViewById<TextView>(R.id.tv_check_in_count).text = (data.continueDay)

            var pb = findViewById<ProgressBar>(R.id.pb_progressbar)
            // Multiplying before the integer division keeps precision. For example, history 150
            // with min 100 and max 300 gives 50*100/200 = 25. If max equals min, the division
            // throws and the catch ends the update.
            pb.progress =
                (data.pointHistory!!.toInt() - data.minPoint!!.toInt()) * 100 / (data.maxPoint!!.toInt() - data.minPoint!!.toInt())
            findViewById<TextView>(R.id.tv_points_total).text = ("累积积分：" + data.pointHistory + "/" + data.maxPoint)
            var next = (data.level!!.toInt() + 1)
            // The next-level label is capped at 99, so level 99 also shows LV99.
            if (next > 99) {
                next = 99
            }
            findViewById<TextView>(R.id.tv_points_next_level).text = ("LV" + next)

            val day = data.continueDay!!.toInt()
            var day1: Int
            // Maps the streak onto a position in a seven-day window: 0 gives 0, 6 gives 6, 7 gives
            // 7, 8 gives 1 and 14 gives 7. A completed week therefore fills all seven cells
            // instead of showing 0.
            if (day == 0) {
                day1 = 0
            } else {
                day1 = day % 7
                if (day1 == 0) {
                    day1 = 7
                }
            }


            fillAdperData(data.dateToday, day1.toString(), data.todaySigned)

            // Uses the raw streak, not day1, so only a nonzero multiple of 7 sets the flag.
            if ((day != 0) && (day % 7 == 0)) {
                isSeventhDay = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun fillAdperData(dateToday: String?, continueDay: String, todaySigned: String) {
        // 今天已签到时，日期区间向后偏移一天
        val days = continueDay.toInt()
        // todaySigned must parse as an integer; only 1 shifts the window.
        val ss = todaySigned.toInt()
        list.clear()

        // Builds the window from the streak position. With todaySigned 1 and days 3, the offsets
        // are -2..4, so today lands in the third cell, and cells 0 to 2 are flagged "1". With
        // todaySigned 0 and days 3, the offsets are -3..3, so today sits unsigned in the fourth
        // cell.
        for (i in 0..6) {
            var interval: Int
            if (ss == 1) {
                interval = i - days + 1
            } else {
                interval = i - days
            }

            var signFlag: String = "0"
            if (days > i) {
                signFlag = "1"  // 连续签到
            }

            // 计算周日期为几号
            val day_1 = GlobalValues.getCurMonthDay(interval)


            list.add(CheckInRecordBean2(day_1, signFlag))
        }

        // list has already been rebuilt by this point; only the adapter notification is skipped
        // when the activity is missing or finishing.
        if (getActivity()?.isFinishing() == false) {
            adapter.notifyDataSetChanged()
        }
    }


    // 礼品兑换积分 R.layout.activity_profile_points
    private fun getGiftListData() {
        val giftListParam = GetPointsGiftListParam()
        // One request with lastId "0" is the only source for this list. Each success replaces
        // listGift wholesale rather than appending to it.
        giftListParam.lastId = "0"
        HttpRequest.httpGet(this, giftListParam, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                Log.i(TAG, "onSuccess: " + response)
                val result = TurnDataUtil.turnToList(response, PointsGiftListBean::class.java)
                // A null result from turnToList leaves the current gift list and adapter
                // untouched.
                if (result != null) {
                    fillData2(result)
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(
                    this@ProfilePointsActivity,
                    errorMessage,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
    }


    private fun fillData2(data: List<PointsGiftListBean>) {
        // Clearing before adding keeps listGift equal to the latest response, with no duplicates
        // from earlier reloads.
        listGift.clear()
        listGift.addAll(data)
        if (getActivity()?.isFinishing() == false) {
            adapterGift.notifyDataSetChanged()
        }
    }


    companion object {
    }
}
