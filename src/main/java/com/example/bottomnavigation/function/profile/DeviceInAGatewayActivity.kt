/*
 * Lists the sensors the server reports for the gateway in GlobalValues.gwIdFromHardware and lets
 * the user bind one to a plant. initData reads the intent extras, shows a blocking progress dialog
 * and calls getSensorInfo. getSensorInfo flattens each sensor into a '+'-joined string in the
 * shared companion list and builds the RecyclerView on the first success. A TimeCount timer then
 * clears and refetches that list every five seconds until bIsExitActivity is set, and the view is
 * rebuilt only when the entry count changes. Tapping an item either binds at once (add_sensor_type
 * 2) or opens a dialog offering album, camera or list binding, and the album and camera choices
 * pass through runtime permission checks before leaving for the picker or the camera screen.
 */
package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.autopicture.gui.CPDialog
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.camera.CameraAct
import com.example.bottomnavigation.function.identify.IdentifyFlowerAct
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.function.main.GetPhotoFromAlbum
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.function.plantinfo.BindingFromHualangListActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import kotlinx.android.synthetic.main.activity_device_in_a_gateway.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.json.JSONObject

import java.net.URLEncoder

/**
 * The activity receives every view click in its onClick override, including clicks on views inside
 * the dialogs it inflates, and tells them apart by id.
 */
class DeviceInAGatewayActivity : ToolBarActivity() {
    companion object {
        /**
         * Companion fields are shared by every instance of the activity and outlive any single
         * one; mRecyclerView is reassigned on each initView.
         */
        private var mRecyclerView: RecyclerView? = null
        /**
         * Created in onCreate; any code holding this reference can send a message with what equal
         * to 1 to clear and reload the list, and other values are ignored.
         */
        var mSensorInfoMsgHandler: Handler? = null
        // 存放获取的花棒数据
        var list: ArrayList<String>? = ArrayList()
        // 上拉加载更多所存放的花棒信息
        private var listLoadmore = ArrayList<String>()
    }
    /**
     * Set by the back icon and by the back and home keys; once true, TimeCount ticks stop
     * refetching, though the timer itself keeps running.
     */
    private var bIsExitActivity: Boolean = false
    /**
     * lateinit, assigned in showSelectDialog, so hideSelectDialog needs that dialog to have been
     * shown at least once.
     */
    private lateinit var bottomDialog: Dialog
    private var btnApply: LinearLayout ?= null
    /**
     * Guards addData so initData, and with it the progress dialog and the first fetch, runs once
     * per activity instance.
     */
    private var isAdded: Boolean = false
    private var mAdapter: KotlinRecycleAdapter ?= null
    /**
     * Read from the add_sensor_type extra, default 0; only the value 2 makes an item tap bind
     * directly, and any other value opens the choice dialog.
     */
    var mAddSensorType: Int = 0
    /**
     * Index into list of the last tapped item, read later by the album, camera and list choices in
     * onClick.
     */
    var mCurPosition: Int = 0
    private var mIsPullUpLoadMore: Boolean = false
    /**
     * Entry count after the previous successful fetch, compared with the new count to decide
     * whether initView rebuilds the adapter.
     */
    var mPreListSize: Int = 0
    private var nCount: Int = 0
    /**
     * Created by initData and dismissed at the end of every getSensorInfo response, so those
     * responses rely on it already existing.
     */
    var progress: ProgressDialog? = null
    private lateinit var protocolDlg: Dialog
    val TAG: String = "DeviceInAGateway"
    /**
     * Milliseconds in 365 days: 1000*60*60*24*365 = 31,536,000,000, beyond the Int range, hence
     * the 1000L literal; used as the TimeCount span so the timer outlasts any normal visit to the
     * screen.
     */
    val TIMEOUT_MAX: Long = 1000L * 60 * 60 * 24 * 365
    /**
     * Tick interval for TimeCount, so the sensor list is refetched about every 5 s.
     */
    val TIMEOUT: Long = 1000L * 5
    /**
     * Plant to bind to; stays "0" when the plant_id extra is missing or empty, is sent with the
     * bind request and is later converted with toInt, so it must hold a decimal integer.
     */
    private var mPlantId: String = "0"
    private var mLastPostID: String = "0"

    /**
     * True until the first successful fetch, which uses it to build the view and start the refresh
     * timer exactly once.
     */
    var bIsFirst: Boolean = true
    /**
     * Sensor id taken from the chosen entry before the camera or album flow, then forwarded to
     * CameraAct or IdentifyFlowerAct.
     */
    private var mSensorId: String = ""

    /**
     * REQUEST_PERMISSION2 and CHOOSE_PHOTO share the value 2 without conflict, because the first
     * is matched in onRequestPermissionsResult and the second in onActivityResult.
     */
    private val REQUEST_PERMISSION = 1
    private val REQUEST_PERMISSION2 = 2
    private val CHOOSE_PHOTO = 2

    fun getBtnApply(): LinearLayout? {
        return btnApply
    }

    fun setBtnApply(btnApply: LinearLayout?) {
        this.btnApply = btnApply
    }

    /**
     * Reached through btnApply from the tv_refresh_tip click; because isAdded is already true by
     * then, it only re-notifies the existing adapter.
     */
    fun onRefresh() {
        addData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_device_in_a_gateway)
        super.onCreate(savedInstanceState)
        // The back and help icons come from the synthetic layout import, so they resolve only
        // after setContentView above.
        iv_back.setOnClickListener(this)
        iv_help_msg.setOnClickListener(this)
        // 将任务压入任务栈
        DeleteActivityApplication.addActivity(this)
        // 更新花棒列表信息
        mSensorInfoMsgHandler = object : Handler() {
            // Handler() without a looper argument binds to the looper of the thread running
            // onCreate, so these messages are handled on the main thread.
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    Log.v("HandleMSG", "$TAG update UI")
                    // Clearing first matters because getSensorInfo only appends; without it every
                    // reload would duplicate all entries.
                    list?.clear()
                    getSensorInfo()
                }
            }
        }
        // The first call runs initData; later calls through onRefresh only notify the adapter.
        addData()
    }

    private fun initData() {
        val preIntent = intent
        val strPlantId: String? = preIntent.getStringExtra("plant_id")
        // TextUtils.isEmpty treats both null and "" as empty, so either one keeps the default "0".
        if (!TextUtils.isEmpty(strPlantId)) {
            mPlantId = strPlantId!!
        }
        mAddSensorType = preIntent.getIntExtra("add_sensor_type", 0)
        // Anko's indeterminateProgressDialog shows the dialog at once; making it non-cancelable
        // keeps the screen blocked until the getSensorInfo callback dismisses it.
        progress = indeterminateProgressDialog("正在寻找花棒中...", "请稍候")
        progress!!.setCancelable(false)
        // 从服务器获取花棒信息
        list?.clear() // 先清空列表
        getSensorInfo()
    }

    private fun addData() {
        if (!isAdded) {
            initData()
            isAdded = true
        }
        // Looked up on each call; before the first successful fetch the RecyclerView has no
        // adapter, so nothing is notified.
        val recyclerView: RecyclerView = findViewById(R.id.mRvCommonList)
        if (recyclerView.adapter != null) {
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Rebuilds the list from scratch: a new layout manager, divider and adapter bound to the same
     * shared list object, so later clears and adds in getSensorInfo change what the adapter shows.
     */
    fun initView() {
        // 初始化视图
        mRecyclerView = findViewById(R.id.mRvCommonList)
        // 设置RecyclerView管理器
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView?.layoutManager = layoutManager
        // 添加分割线
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        mRecyclerView?.addItemDecoration(dividerItemDecoration)
        // 设置增加或删除条目的动画
        mRecyclerView?.itemAnimator = DefaultItemAnimator()
        // 设置适配器
        mAdapter = KotlinRecycleAdapter(this, list)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
                // Guards against taps on positions a refresh has since removed, e.g. position 3
                // after the list shrank to 3 entries.
                if (list == null || list!!.isEmpty() || position >= list!!.size) return
                val strSensorInfo = list!![position]
                // Each entry is "id+name+note+q+t+l+m+binding+image" as built in getSensorInfo, so
                // index 0 is the sensor id.
                val arrSensorInfo = strSensorInfo.split("+")
                mCurPosition = position
                if (mAddSensorType == 2) {
                    // 确认后直接将花棒与当前植物绑定
                    val bindDialog = CPDialog(context)
                    bindDialog.setMessage("确定该植物与花棒绑定？")
                    bindDialog.setCancelable(false)
                    bindDialog.setPositiveButton("取消", null)
                    // The button labelled 确认 is the one wired to bindPlantAndSensor; the other
                    // button has no listener attached.
                    bindDialog.setNegativeButton("确认", View.OnClickListener {
                                bindPlantAndSensor(arrSensorInfo[0])
                            })
                            .show()
                } else {
                    showSelectDialog()
                }
            }
        })
    }

    /**
     * Posts a form-encoded SensorPlantBind request with login id, token, gateway id, sensor id and
     * mPlantId; each value is URL-encoded as UTF-8 so characters like & or = cannot split the form
     * fields.
     */
    fun bindPlantAndSensor(sensorId: String) {
        try {
            Fuel.post("http://app.plantcloud.example/mobile.ashx")
                    .body("operationCode=SensorPlantBind&userId=" +
                            URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&gatewayId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8") +
                            "&sensorId=" + URLEncoder.encode(sensorId, "UTF-8") +
                            "&plantId=" + URLEncoder.encode(mPlantId, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode == 200) {
                            // On retVal "1", HomeFragment's handler, if set, gets a message with
                            // what 2 and arg1 holding the plant id (e.g. "17" becomes 17), and
                            // this screen closes.
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when(retVal) {
                                "1" -> {
                                    val message = Message()
                                    message.what = 2
                                    message.arg1 = mPlantId.toInt()
                                    HomeFragment.mHomeMsgHandler?.sendMessage(message)
                                    finish()
                                }
                                else -> {
                                    // For any other retVal, errMsg is read from the same body and
                                    // passed with the code to GlobalValues.handleErrMsg, prefixed
                                    // with a method name taken from the current thread's stack.
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal,
                                            Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@DeviceInAGatewayActivity)
                                }
                            }
                        } else {
                            GlobalValues.showResponseMsg(response, this@DeviceInAGatewayActivity)
                        }
                    }
        } catch (ex: Exception) {
            ex.message
        }
    }

    /**
     * Builds a fresh centered dialog on each call; its album, camera, list and close views all
     * route clicks to this activity's onClick.
     */
    fun showSelectDialog() {
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val cameraView = LayoutInflater.from(context).inflate(R.layout.dialog_center_binding_ways, null)
        bottomDialog.setContentView(cameraView)
        val chooseAlbum = cameraView.findViewById<LinearLayout>(R.id.line_choose_album)
        val chooseCamera = cameraView.findViewById<LinearLayout>(R.id.line_choose_camera)
        val chooseHualang = cameraView.findViewById<LinearLayout>(R.id.line_choose_hualang)
        val iv_choose_close = cameraView.findViewById<ImageView>(R.id.iv_choose_close)
        chooseAlbum.setOnClickListener(this)
        chooseCamera.setOnClickListener(this)
        chooseHualang.setOnClickListener(this)
        iv_choose_close.setOnClickListener(this)
        // The cast relies on the layout params attached by setContentView above, which is why it
        // comes after that call; width is screen width minus 40 dp, e.g. 1080 px at density 3
        // gives 1080 − 120 = 960 px.
        val layoutParams = cameraView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        cameraView.layoutParams = layoutParams
        // Tapping outside closes it without a choice and leaves mCurPosition unchanged until the
        // next item tap.
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window.setGravity(Gravity.CENTER)
        bottomDialog.show()
    }

    private fun hideSelectDialog() {
        // bottomDialog is lateinit, so this needs showSelectDialog to have run first.
        bottomDialog.dismiss()
    }

    private fun btnApply() {
        onRefresh()
    }

    override fun onClick(view: View) {
        // The base class sees every click first; the whole dispatch below is wrapped so an
        // exception is printed instead of ending the activity.
        super.onClick(view)
        try {
            when(view.id) {
                R.id.iv_back -> {
                    // Setting the flag before finish stops pending timer ticks from refetching
                    // after the screen closes.
                    bIsExitActivity = true
                    finish()
                }
                R.id.tv_refresh_tip -> {
                    btnApply()
                }
                R.id.iv_help_msg -> showHelpTipDlg()
                R.id.btn_agree -> hideHelpTipDlg()
                R.id.iv_choose_close -> hideSelectDialog()
                R.id.line_choose_hualang -> {
                    hideSelectDialog()
                    // mCurPosition was set by the item tap that opened the dialog; if a refresh
                    // has since emptied or shortened list, this lookup throws and the catch below
                    // handles it.
                    val strSensorInfo = list!![mCurPosition]
                    val arrSensorInfo = strSensorInfo.split("+")
                    val intentHuaLang = Intent(this, BindingFromHualangListActivity::class.java)
                    intentHuaLang.putExtra("sensor_id", arrSensorInfo[0])
                    startActivity(intentHuaLang)
                }
                R.id.line_choose_camera -> {
                    hideSelectDialog()
                    val strSensorInfo = list!![mCurPosition]
                    val arrSensorInfo = strSensorInfo.split("+")
                    // mSensorId is stored before the permission check because the grant may arrive
                    // later in onRequestPermissionsResult, which then opens the camera with this
                    // id.
                    mSensorId = arrSensorInfo[0]
                    judgePermission()
                }
                R.id.line_choose_album -> {
                    hideSelectDialog()
                    val strSensorInfo = list!![mCurPosition]
                    val arrSensorInfo = strSensorInfo.split("+")
                    // Same as the camera branch, but judgePermission2 leads to the photo picker
                    // instead.
                    mSensorId = arrSensorInfo[0]
                    judgePermission2()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun hideHelpTipDlg() {
        protocolDlg.dismiss()
    }

    private fun showHelpTipDlg() {
        // Built like the select dialog, but tapping outside does nothing; btn_agree, routed
        // through onClick, calls hideHelpTipDlg.
        protocolDlg = Dialog(this, R.style.BottomDialog)
        val protocolView = LayoutInflater.from(this).inflate(R.layout.dialog_add_sensor_tip, null)
        protocolDlg.setContentView(protocolView)
        val btnAgree = protocolView.findViewById<Button>(R.id.btn_agree)
        btnAgree.setOnClickListener(this)
        val layoutParams = protocolView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        protocolView.layoutParams = layoutParams
        protocolDlg.setCanceledOnTouchOutside(false)
        protocolDlg.window.setGravity(Gravity.CENTER)
        protocolDlg.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The flag is set before the default handling, so if the key finishes the activity the
        // timer stops refetching.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            bIsExitActivity = true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Asks the server to look for sensors on the current gateway; on retVal "1" it starts another
     * TimeCount with the same 365-day span and 5-second tick.
     */
    private fun lookingforSensor() {
        Fuel.post("http://app.plantcloud.example/mobile.ashx")
                .body("operationCode=LookingforSensor&userId=" +
                        URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                        "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                        "&gatewayId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8"))
                .response { request, response, result ->
                    if (response.statusCode == 200) {
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when(retVal) {
                            "1" -> TimeCount(TIMEOUT_MAX, TIMEOUT).start()
                            else -> {
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(retVal,
                                        Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this@DeviceInAGatewayActivity)
                            }
                        }
                    } else {
                        GlobalValues.showResponseMsg(response, this@DeviceInAGatewayActivity)
                    }
                }
    }

    /**
     * Posts GetAllSensorDataByGateway with flag=1 for the current gateway and appends one
     * '+'-joined string per sensor to the shared list; callers clear the list first, since nothing
     * here removes old entries.
     */
    private fun getSensorInfo() {
        var isHttpOK: Boolean = false
        try {
            Fuel.post("http://app.plantcloud.example/mobile.ashx")
                    .body("operationCode=GetAllSensorDataByGateway&userId=" +
                            URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&flag=1" +
                            "&gatewayId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode == 200) {
                            val jsonObj = JSONObject(String(response.data))
                            val retVal = jsonObj.getString("retVal")
                            when(retVal) {
                                "1" -> {
                                    // resultMsg holds a JSON array as a string, parsed with
                                    // fastjson; each element is turned back into text and parsed
                                    // again with org.json.
                                    val sensorArr = retVal.let { JSON.parseArray(jsonObj.getString("resultMsg")) }

                                    // 获取总共有多少花棒
                                    if (sensorArr.size >= 0) {
                                        for (index in 0 until sensorArr.size) {
                                            val sensorInfo: JSONObject = JSONObject(sensorArr[index].toString())
                                            // org.json getString throws JSONException for a
                                            // missing key, so a sensor lacking any of these nine
                                            // fields stops the loop for itself and all later
                                            // sensors.
                                            val strSensorId: String = sensorInfo.getString("sensorID")
                                            val strSensorName: String = sensorInfo.getString("sensorName")
                                            val strSensorNote: String = sensorInfo.getString("sensorNote")
                                            val strSensorQ: String = sensorInfo.getString("sensorQ")
                                            val strSensorT: String = sensorInfo.getString("sensorT")
                                            val strSensorL: String = sensorInfo.getString("sensorL")
                                            val strSensorM: String = sensorInfo.getString("sensorM")
                                            val strSensorBinding: String = sensorInfo.getString("sensorBinding")
                                            val strSensorImageUuid: String = sensorInfo.getString("sensorImage")

                                            // The order fixes the indices readers use: 0 id, 1
                                            // name, 7 binding state, 8 image id; e.g.
                                            // "A1+Rose+n+q+t+l+m+已绑定+u9" split on '+' puts 已绑定 at
                                            // [7]. A '+' inside any value would shift every later
                                            // index.
                                            val strData: String = "$strSensorId+$strSensorName+$strSensorNote+$strSensorQ+$strSensorT+$strSensorL+$strSensorM+$strSensorBinding+$strSensorImageUuid"
                                            Log.d(TAG, "id:name:note:q:t:l:m=" + strSensorId + ":" + strSensorName + ":" + strSensorNote + ":" + strSensorQ + ":" + strSensorT + ":" + strSensorL + ":" + strSensorM)
                                            list!!.add(strData)
                                        }
                                    }
                                    isHttpOK = true
                                    // The first success builds the view and starts the five-second
                                    // TimeCount; later successes rebuild only when the count
                                    // changed, e.g. 3 entries before and 4 now.
                                    if (bIsFirst) {
                                        bIsFirst = false
                                        initView()
                                        TimeCount(TIMEOUT_MAX, TIMEOUT).start() // 开始倒计时
                                    } else {
                                        // 如果现在比上次返回的数据多了或少了，说明花棒有变化
                                        if (mPreListSize != list?.size) {
                                            initView()
                                        }
                                    }
                                    // Recorded after the comparison, so the next fetch is compared
                                    // against this one.
                                    mPreListSize = list!!.size
                                }
                                "2" -> {
                                    // 登录已过期时，提示重新登录
                                    if (jsonObj.getString("errMsg") == getString(R.string.user_login_expired)) {
                                        // Runs only when errMsg equals the user_login_expired
                                        // string: login state and token are cleared and a dialog
                                        // offers LoginByMobileActivity; other messages under code
                                        // 2 show nothing.
                                        GlobalValues.bHasLogined = false
                                        GlobalValues.userLoginToken = ""
                                        val builder = AlertDialog.Builder(this@DeviceInAGatewayActivity)
                                        builder.setMessage(getString(R.string.user_login_other_device))
                                        builder.setCancelable(false)
                                        builder.setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                                            val intentLogin = Intent(activity, LoginByMobileActivity::class.java)
                                            // Request code 1 has no branch in onActivityResult, so
                                            // returning from login passes straight to the
                                            // superclass.
                                            startActivityForResult(intentLogin, 1)
                                        })
                                        builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which -> })
                                        builder.show()
                                    }
                                }
                                else -> {
                                    val errMsg = jsonObj.getString("errMsg")
                                    val toast = Toast.makeText(this@DeviceInAGatewayActivity, errMsg, Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                            }
                        } else {
                            GlobalValues.showResponseMsg(response, this@DeviceInAGatewayActivity)
                        }
                        // Runs after every response, successful or not, including timer ticks
                        // where the dialog was already dismissed.
                        progress!!.dismiss()
                    }
        }
        catch(ex: Exception) {
            ex.message
        }
    }

    /**
     * Album path: requests only those of the three permissions not yet held, under
     * REQUEST_PERMISSION2; if all are held, or the SDK is below 23 where they come with install,
     * it opens the picker at once.
     */
    fun judgePermission2() {
        if (Build.VERSION.SDK_INT >= 23) {
            val perms: Array<String> = arrayOf(
                    "android.permission.CAMERA",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            val permList: MutableList<String> = ArrayList()
            for (perm in perms) {
                // checkSelfPermission returns 0, PackageManager.PERMISSION_GRANTED, for a held
                // permission, so any other result marks it as still needed.
                if (checkSelfPermission(perm) != 0) {
                    permList.add(perm)
                }
            }
            if (permList.size > 0) {
                ActivityCompat.requestPermissions(this, permList.toTypedArray(), REQUEST_PERMISSION2)
            } else {
                beginChoosePic()
            }
        } else {
            beginChoosePic()
        }
    }

    /**
     * Camera path: the same check as judgePermission2, but under REQUEST_PERMISSION, so a full
     * grant leads to openCameraAct.
     */
    fun judgePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            val perms: Array<String> = arrayOf(
                    "android.permission.CAMERA",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            val permList: MutableList<String> = ArrayList()
            for (perm in perms) {
                if (checkSelfPermission(perm) != 0) {
                    permList.add(perm)
                }
            }
            if (permList.size > 0) {
                ActivityCompat.requestPermissions(this, permList.toTypedArray(), REQUEST_PERMISSION)
            } else {
                openCameraAct()
            }
        } else {
            openCameraAct()
        }
    }

    /**
     * Continues the flow matching the request code only when every requested permission was
     * granted; the first denial shows a toast and abandons that flow.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION2) {
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    val toast = Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
            }
            beginChoosePic()
        } else if (requestCode == REQUEST_PERMISSION) {
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    val toast = Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
            }
            openCameraAct()
        }
    }

    /**
     * Hands mSensorId and camera_type to CameraAct.start as a Bundle.
     */
    private fun openCameraAct() {
        val bundle = Bundle()
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 1)
        CameraAct.start(this, bundle)
    }

    private fun beginChoosePic() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, CHOOSE_PHOTO)
    }

    private fun sendPhotoToIdentify(pathUrl: String) {
        val bundle = Bundle()
        bundle.putString("photo_path", pathUrl)
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 1)
        IdentifyFlowerAct.start(this, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful pick whose URI GetPhotoFromAlbum resolves to a file path is forwarded
        // for identification; a cancelled pick or an unresolved path does nothing.
        if (requestCode == CHOOSE_PHOTO && resultCode == Activity.RESULT_OK && activity != null) {
            if (data!!.data != null) {
                val imagePath = GetPhotoFromAlbum.getRealPathFromUri(this, data.data!!)
                if (imagePath != null) {
                    sendPhotoToIdentify(imagePath)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // 自定义一个倒计时类，实现定时更新列表信息
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Each tick clears the shared list and refetches unless the screen is leaving; ticks keep
         * arriving afterwards but do nothing.
         */
        override fun onTick(millisUntilFinished: Long) {
            if (!bIsExitActivity) {
                list?.clear() // 先清空列表
                getSensorInfo()
            }
        }

        /**
         * With a 365-day span this is not reached in normal use, so nothing is done here.
         */
        override fun onFinish() {
        }
    }

    // 花棒列表适配器
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?)
        : RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>() {
        private val context = mContext
        /**
         * Holds the very list instance passed in, so the activity's clear and add calls change the
         * adapter's data directly.
         */
        private var list: List<String>? = list // 数据集合
        private var itemClickListener: IKotlinItemClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val v = LayoutInflater.from(context).inflate(R.layout.item_add_sensor, parent, false)
            return MyHolder(v)
        }

        override fun getItemCount(): Int {
            // The !! makes this throw if the adapter was built with a null list.
            return list?.size!!
        }

        /**
         * Splits the entry on '+': [1] is the name and [0] the id; the picture is loaded with
         * Glide only when [7] equals 已绑定, using the image id in [8] at 100×100. A missing index
         * throws and is logged, leaving the row partly filled.
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                val arrSensorInfo: List<String> = list!![position].split("+")
                holder.sensorName.text = arrSensorInfo[1]
                holder.sensorID.text = arrSensorInfo[0]
                if ("已绑定" == arrSensorInfo[7]) {
                    val imageUrl = "http://app.plantcloud.example/image.aspx?id=${arrSensorInfo[8]}&width=100&height=100"
                    Glide.with(context).load(imageUrl).into(holder.sensorImage)
                }
                val addSensor = holder.itemView.findViewById<ImageView>(R.id.iv_add_head_image)
                // A new listener is set on every bind, capturing that bind's position;
                // itemClickListener must be set through setOnKotlinItemClickListener before a row
                // is tapped.
                addSensor.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                    }
                })
            } catch (ex: Exception) {
                Log.e("ErrMsg", ex.message)
            }
        }

        /**
         * All four views must exist in item_add_sensor; the !! makes a missing id fail as soon as
         * the holder is created.
         */
        class MyHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var sensorName = itemView?.findViewById<TextView>(R.id.tv_sensor_name)!!
            var sensorID = itemView?.findViewById<TextView>(R.id.tv_huabang_id)!!
            var sensorImage = itemView?.findViewById<ImageView>(R.id.iv_hua_bang_picture)!!
            var sensorAddImage = itemView?.findViewById<ImageView>(R.id.iv_add_head_image)!!
        }

        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Implemented in initView, which receives the adapter position of the row whose add-image
         * icon was tapped.
         */
        interface IKotlinItemClickListener {
            fun onItemClickListener(position: Int)
        }
    } // class KotlinRecycleAdapter
}
