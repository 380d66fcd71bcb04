/*
 * Loads the signed-in user's plant gateway and the sensors attached to it, shows them in a list,
 * and starts one of three binding flows for a sensor that has no plant yet. initData creates the
 * progress dialog and calls initGatewayInfo. That call stores the gateway ids in GlobalValues and
 * fills the gateway row, then calls getSensorInfo. getSensorInfo packs each sensor into a
 * "+"-joined string in list, then calls initUI to pick the visible sections and initView to
 * rebuild the RecyclerView. The list field is shared by the adapter and the click handlers, which
 * both read fields by index. A click on an unbound sensor stores mCurPosition and mSensorId, which
 * the album, camera and gallery routes read later.
 */
package com.example.bottomnavigation.function.profile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.event.UpdateProfileDeviceUIEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.camera.CameraAct
import com.example.bottomnavigation.function.flowergallery.AddEquipmentAct
import com.example.bottomnavigation.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.bottomnavigation.function.identify.IdentifyFlowerAct
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.function.main.GetPhotoFromAlbum
import com.example.bottomnavigation.function.plantinfo.BindingFromHualangListActivity
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_profile_device.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.indeterminateProgressDialog
import org.json.JSONObject

class ProfileDeviceActivity : ToolBarActivity() {
    val TAG = "ProfileDeviceInfo"

    /**
     * Written only by initUI, which sets it to 0 or 1 from whether the hardware gateway id is
     * empty, just before switching on it.
     */
    var curGatewayNum = 0 // 当前网关数
    /**
     * Each entry holds twelve sensor fields joined by "+": 0 id, 1 name, 2 note, 3 battery, 4
     * temperature, 5 light, 6 humidity, 7 binding text, 8 image id, 9 unbind time, 10 status, 11
     * fertility. The adapter is given this same reference, so clearing or appending here changes
     * what it shows after the next rebind. The field layout depends on no field containing "+",
     * because a "+" inside a field would shift every later index.
     */
    var list: ArrayList<String>? = ArrayList<String>()

    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult. Login also uses 1,
     * but through onActivityResult, which is a separate callback, so the two do not clash.
     */
    private val REQUEST_PERMISSION = 1
    private val CHOOSE_PHOTO = 2
    /**
     * Set only when an unbound sensor row is clicked. The camera and gallery branches of onClick
     * use it to fetch the same entry from list again.
     */
    private var mCurPosition = 0
    /**
     * Id of the sensor picked for binding, taken from field 0 of its entry. openCameraAct and
     * sendPhotoToIdentify pass it on, so it must be set before either binding route runs.
     */
    private var mSensorId = ""

    /**
     * Replaced by a new dialog on every initData call. Both network methods show it with !!, so
     * initData must run before either of them.
     */
    var progress: ProgressDialog? = null
    /**
     * Created again on each showBindingWaysDialog call. onDestroy checks isInitialized because the
     * dialog may never have been opened.
     */
    lateinit var bindingWays: Dialog
    /**
     * Built by showSelectDialog2. Its cancel and confirm buttons exist only inside this dialog, so
     * a click on them means the property is already set.
     */
    private lateinit var bottomDialog: Dialog
    /**
     * Built on each showFerliziterTipDlg call and dismissed only by the agree button inside it.
     */
    private lateinit var ferliziterTipDlg: Dialog

    /**
     * Runs on the main thread, so it can rebuild the views directly. Any
     * UpdateProfileDeviceUIEvent reloads both the gateway and the sensor list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: UpdateProfileDeviceUIEvent) {
        Log.i(TAG, "onReceivedEvent: ==================>>>>>>>>>>> i am here. ")
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // content view already in place.
        setContentView(R.layout.activity_profile_device)
        super.onCreate(savedInstanceState)

        title = "设备"

        // Order matters here: listeners and the handler are set before initData, because the
        // network callbacks touch the same views and may call getSensorInfo.
        registerEventBus()
        initViewAndEvent()
        initData()  // 得到当前网关及设备信息
    }

    companion object {
        /**
         * A static handle that other screens can use to ask this screen to refresh its sensor
         * list. It holds the handler created by the most recent initViewAndEvent call, so it
         * points at the latest instance of this activity.
         */
        var mDeviceMsgHandler: Handler? = null
    }

    private fun initViewAndEvent() {
        img_device_gateway1.setOnClickListener(this)        // 网关管理
        img_device_gateway2.setOnClickListener(this)        // 网关管理
        radio1_device_gateway.setOnClickListener(this)      // 网关1选中
        radio2_device_gateway.setOnClickListener(this)      // 网关2选中
        iv_ferliziter_tip.setOnClickListener(this)          // 点击肥力值提示
        iv_add_sensor.setOnClickListener(this)              // 添加传感器

        DeleteActivityApplication.addActivity(this)

        tv_go_to_add_gw.setOnClickListener(this)

        // 收到消息后重新获取传感器信息
        mDeviceMsgHandler = @SuppressLint("HandlerLeak")
        // The handler is bound to the looper of the thread that creates it. initViewAndEvent runs
        // from onCreate, so that thread is the main thread and handleMessage can update views.
        object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Only what == 1 is handled. It refetches sensors for the gateway already stored
                // in GlobalValues and does not reload the gateway itself.
                if (msg.what == 1) {
                    Log.i("HandleMSG", "$TAG update UI")
                    // The list is cleared first because getSensorInfo only appends, so skipping
                    // this would show every sensor twice.
                    list?.clear()
                    getSensorInfo()
                }
            }
        }
    }

    /**
     * Posts the GetGwInfo operation and handles the reply in Fuel's response callback. It returns
     * 0 in every case, so callers learn the outcome from the updated views and GlobalValues, not
     * from the return value.
     */
    private fun initGatewayInfo(): Int {
        var bIsHttpOK = false
        try {
            progress!!.show()

            // The body is form-encoded. The user id and token are URL-encoded so that reserved
            // characters in them survive transport.
            Fuel.post("https://app.plantcare.example/mobile.ashx").body("operationCode=GetGwInfo"+
                    "&userId=${URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")}"+
                    "&userToken=${URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")}")
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        // The reply is parsed twice: org.json gives resultMsg and errMsg, and
                        // Fuel's Json gives retVal, which decides the branch.
                        val jo = JSONObject(String(response.data))
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                val ja = JSON.parseArray(jo.getString("resultMsg"))
                                Log.i(TAG, "initGatewayInfo: resultMsg = $ja")
                                // An empty gateway array clears both gateway ids so that initUI
                                // computes zero gateways and shows the empty state. No sensor
                                // request is made in this case.
                                if (ja != null && ja.size == 0) {
                                    GlobalValues.gwIdFromServer = ""
                                    GlobalValues.gwIdFromHardware = ""
                                    initUI()
                                }
                                else if (ja != null && ja.size > 0) {
                                    // Each gateway in the array overwrites the same global ids and
                                    // the single gateway row, so when there are several, the last
                                    // one wins. For example, with two entries the second entry's
                                    // ids are the ones getSensorInfo sends.
                                    for (i in 0 until ja.size) {
                                        val curGateway = JSONObject(ja[i].toString())
                                        GlobalValues.gwIdFromServer = curGateway.getString("gwServerId")
                                        GlobalValues.gwIdFromHardware = curGateway.getString("gwHardwareId")

                                        val gwName = curGateway.getString("gwName")
                                        if (gwName != null) {
                                            // A blank name falls back to the default box label.
                                            text_gw_dev1.text = if (gwName.isEmpty()) "我的花盒" else gwName
                                        }

                                        val gwStatus = curGateway.getString("gwStatus")
                                        if (gwStatus != null) {
                                            text_gw1_status.text = gwStatus
                                            // Only the offline status changes the color to red;
                                            // any other status leaves the color as it is.
                                            if (gwStatus == "offline")
                                                text_gw1_status.setTextColor(resources.getColor(R.color.red))
                                        }
                                    }

                                    // This call must come after the ids are stored, because
                                    // getSensorInfo sends gwIdFromHardware as the gatewayId.
                                    getSensorInfo()
                                }
                                progress!!.dismiss()
                                bIsHttpOK = true
                            }

                            "2" -> {
                                // retVal "2" with the login-expired message clears the login state
                                // and shows a dialog that cannot be dismissed by tapping outside.
                                // Confirming opens login with request code 1, and onActivityResult
                                // reloads the page when login returns RESULT_OK.
                                if (jo.getString("errMsg") == getString(R.string.user_login_expired)) {
                                    GlobalValues.bHasLogined = false
                                    GlobalValues.userLoginToken = ""
                                    val alertDialog = AlertDialog.Builder(this)
                                    alertDialog.setMessage(getString(R.string.user_login_other_device))
                                    alertDialog.setCancelable(false)
                                    alertDialog.setPositiveButton("确定") { _, _ ->
                                        startActivityForResult(Intent(activity, LoginByMobileActivity::class.java), 1)
                                    }
                                    alertDialog.setNegativeButton("取消"){_, _ -> }
                                    alertDialog.show()
                                }
                            }

                            else -> GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" +Json(String(response.data)).obj().getString("errMsg"), this)
                        }
                    }
                }
        } catch (e: Exception) {
            // Exceptions are swallowed here, so a failure leaves the views as they were.
            e.message
        } finally {
            // bIsHttpOK is set only inside the callback's success branch. The finally block
            // dismisses the dialog whenever the flag is still false at that point.
            if (!bIsHttpOK) progress!!.dismiss()
        }
        return 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes: 1 is the login screen, 10 is gateway management opened by gatewayDev1,
        // and CHOOSE_PHOTO is the album picker.
        when (requestCode) {
            // A successful login reloads the gateway and its sensors using the new token.
            1 -> if (resultCode == Activity.RESULT_OK) initData() // 得到当前网关及设备信息
            10 -> {
                if (resultCode == RESULT_OK) {
                    val gwName = data?.getStringExtra("gw_name")
                    if (gwName != null) {
                        // Gateway management can rename the gateway. The new name is shown at
                        // once, without another server request.
                        text_gw_dev1.text = gwName
                    }
                }
            }

            CHOOSE_PHOTO -> {
                // This branch reads data with !!, so it assumes a RESULT_OK reply from the picker
                // always carries an Intent.
                if (resultCode == Activity.RESULT_OK && this.activity != null) {
                        // resultCode是返回码，相册就是RESULT_OK,
                        //data是返回的数据
                        if (data!!.data != null) {
                            // The picked content Uri is turned into a file path. If that path is
                            // null, nothing is sent for identification.
                            val imagePath: String? = GetPhotoFromAlbum.getRealPathFromUri(this, data.data!!)
                            val strRealPath = imagePath
                            if (strRealPath != null)
                                sendPhotoToIdentify(strRealPath)
                        }
                }
            }
        }
        // super is called after the local handling, so any base-class handling of the same codes
        // runs last.
        super.onActivityResult(requestCode, resultCode, data)
    }

    // 初始化UI (分别显示 0台/1台/2台)
    fun initUI() {
        // The count comes only from whether a hardware id is stored. For example, an empty id
        // gives 0 and "gw01" gives 1, so this method by itself never produces 2.
        if (GlobalValues.gwIdFromHardware.length == 0)
            curGatewayNum = 0
        else  // 有网关
            curGatewayNum = 1

        // Branch 0 hides the gateway row, the list and the add-sensor icon and shows the
        // empty-device layout. INVISIBLE keeps the icon's space in the layout, while GONE removes
        // it.
        when (curGatewayNum) {
            0 -> {
                line_first_gw_info.visibility = View.GONE
                line6.visibility = View.GONE
                line_second_gw_info.visibility = View.GONE
                text_show_no_data1.visibility = View.VISIBLE
                recycler_view_device_list.visibility = View.GONE
                text_show_no_data2.visibility = View.VISIBLE
                iv_add_sensor.visibility = View.INVISIBLE
                line_gw_and_sensor.visibility = View.GONE
                line_device_empty.visibility = View.VISIBLE
            }
            // Branch 1 shows one gateway row with its radio button checked, plus the sensor list.
            // It must run after list is filled, because the no-data text depends on the list size.
            1 -> {
                line_first_gw_info.visibility = View.VISIBLE
                line6.visibility = View.GONE
                line_second_gw_info.visibility = View.GONE
                radio1_device_gateway.isChecked = true
                // The no-data text is shown only while the sensor list is empty.
                if (list?.size == 0)
                    text_show_no_data2.visibility = View.VISIBLE
                else
                    text_show_no_data2.visibility = View.GONE
                text_show_no_data1.visibility = View.GONE
                recycler_view_device_list.visibility = View.VISIBLE
                iv_add_sensor.visibility = View.VISIBLE
                line_gw_and_sensor.visibility = View.VISIBLE
                line_device_empty.visibility = View.GONE
            }
            // Branch 2 shows both gateway rows but leaves the other sections as the previous call
            // set them.
            2 -> {
                line_first_gw_info.visibility = View.VISIBLE
                line_second_gw_info.visibility = View.VISIBLE
                radio1_device_gateway.isChecked = true
            }
            else -> ToastShow.showToastDlg("花盒数大于2个", this)
        }
    }

    // 得到当前网关及设备信息
    private fun initData() {
        // The progress dialog is created without being shown and cannot be cancelled, so the user
        // waits for the request to finish. Clearing list here lets the sensor fetch start from
        // empty.
        Log.v(TAG, "gateway id = ${GlobalValues.gwIdFromHardware}")
        progress = indeterminateProgressDialog(message = "正在努力加载页面", title = "请稍候")
        progress!!.setCancelable(false)
        list?.clear()
        initGatewayInfo()
    }

    // 得到网关中植物传感器信息
    fun getSensorInfo() {
        try {
            progress!!.show()
            Fuel.post("https://app.plantcare.example/mobile.ashx").body("operationCode=GetSensorDataByGateway" +
                    "&userId=${URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")}" +
                    "&userToken=${URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")}"+
                    "&gatewayId=${URLEncoder.encode(GlobalValues.gwIdFromHardware,"UTF-8")}")
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        progress!!.dismiss()
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        val jo = JSONObject(String(response.data))
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        when (retVal) {
                            "1" -> {
                                val ja = JSON.parseArray(jo.getString("resultMsg"))
                                Log.i(TAG, "getSensorInfo: $ja")
                                if (ja.size >= 0) {
                                    for (i in 0 until ja.size) {
                                        val curSensor = JSONObject(ja[i].toString())
                                        var sensorMsg = ""
                                        // Example entry: "17+Pot
                                        // A+note+85+23+1200+40+unbound+9++online+350". Kotlin's
                                        // split keeps the empty unbind-time field, so the adapter
                                        // still finds the status at index 10.
                                        sensorMsg += curSensor.getString("sensorID")    // 0
                                        sensorMsg += "+"
                                        sensorMsg += curSensor.getString("sensorName")  // 1
                                        sensorMsg += "+"
                                        sensorMsg += curSensor.getString("sensorNote")  // 2
                                        sensorMsg += "+"
                                        sensorMsg += curSensor.getString("sensorQ")     // 3
                                        sensorMsg += "+"
                                        sensorMsg += curSensor.getString("sensorT")     // 4
                                        sensorMsg += "+"
                                        sensorMsg += curSensor.getString("sensorL")     // 5
                                        sensorMsg += "+"
                                        sensorMsg += curSensor.getString("sensorM")     // 6
                                        sensorMsg += "+"
                                        sensorMsg += curSensor.getString("sensorBinding")// 7
                                        sensorMsg += "+"
                                        sensorMsg += curSensor.getString("sensorImage") // 8
                                        sensorMsg += "+"
                                        sensorMsg += curSensor.getString("sensorUnbindTime") // 9
                                        sensorMsg += "+"
                                        sensorMsg += curSensor.getString("sensorStatus") // 10
                                        sensorMsg += "+"
                                        // getString throws a JSONException when a key is missing,
                                        // but optString returns an empty string, which the adapter
                                        // then shows as "--".
                                        sensorMsg += curSensor.optString("sensorF")      // 11
                                        list!!.add(sensorMsg)
                                    }
                                }
                                // Dismiss comes before the rebuild, and initUI comes before
                                // initView, so the section visibility matches the new list when
                                // the adapter is attached.
                                progress!!.dismiss()
                                initUI()
                                initView()
                            }

                            "2" -> {
                                if (jo.getString("errMsg") == getString(R.string.user_login_expired)) {
                                    GlobalValues.bHasLogined = false
                                    GlobalValues.userLoginToken = ""
                                    val alertDialog = AlertDialog.Builder(this)
                                    alertDialog.setMessage(getString(R.string.user_login_other_device))
                                    alertDialog.setCancelable(false)
                                    alertDialog.setPositiveButton("确定") { _, _ ->
                                        startActivityForResult(Intent(activity, LoginByMobileActivity::class.java), 1)
                                    }
                                    alertDialog.setNegativeButton("取消"){_, _ -> }
                                    alertDialog.show()
                                }
                                // Even on the expired-login path, the views are rebuilt from
                                // whatever list holds, which is empty after the caller cleared it.
                                initUI()
                                initView()
                            }

                            else -> {
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" +Json(String(response.data)).obj().getString("errMsg"), this)
                            }
                        }
                        // This dismiss runs for every branch of a 200 response, so the "2" and
                        // error branches also close the dialog.
                        progress!!.dismiss()
                    }
                }
        } catch (e: Exception) {
            e.message
            // An exception while building or sending the request only closes the dialog. The page
            // keeps its previous content.
            progress!!.dismiss()
        }
    }

    /**
     * Builds a centered confirm dialog whose two buttons both route to onClick by id. Its width is
     * the screen width minus 40dp; for example, on a 1080px screen at density 3 that is 1080 - 120
     * = 960px.
     */
    private fun showSelectDialog2(msg: String?) {
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gw_del_gw, null)
        bottomDialog.setContentView(contentView)
        val cancelButton = contentView.findViewById<Button>(R.id.btn_cancel)
        val confirmButton = contentView.findViewById<Button>(R.id.btn_delete_ok)
        cancelButton.setOnClickListener(this)
        confirmButton.setOnClickListener(this)
        // The message view can be looked up on the dialog because setContentView has already
        // attached the inflated layout.
        val tvMsg = bottomDialog.findViewById<TextView>(R.id.tv_gw_delete_msg)
        tvMsg.text = msg
        val layoutParams = contentView.layoutParams as MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(Gravity.CENTER)
        bottomDialog.show()
    }

    private fun hideSelectDialog2() {
        bottomDialog.dismiss()
    }



    /**
     * Builds a new adapter over the current list reference every time it is called, so it must be
     * called again after list is replaced or refilled. The click callback looks up the entry by
     * position in that same list.
     */
    fun initView() {
        val recyclerView = findViewById<View>(R.id.recycler_view_device_list) as RecyclerView?
        recyclerView?.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        val adapter = KotlinRecycleAdapter(this, list)
        recyclerView?.adapter = adapter
        adapter.setOnKotlinItemClickListener(object : KotlinRecycleAdapter.IKotlinItemClickListener {
            override fun onItemClickListener(position: Int) {
                try {
                    val sensorMsg = list!![position]
                    var ss = sensorMsg.split("+")
                    Log.i(TAG, "onItemClickListener: list[$position] -- >> ${list!![position]}")
                    // Field 7 holds the binding text. Bound sensors only get a toast; unbound ones
                    // store their position and id, then open the binding-ways dialog.
                    if("已绑定" == ss[7]){
                        ToastShow.showToastDlg("该花棒已绑定植物", context)
                    }else{
                        mCurPosition = position
                        mSensorId = ss[0]
                        showBindingWaysDialog()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "onItemClickListener: ${e.printStackTrace()}")
                }
            }
        })
    }

    /**
     * Reads indices up to 30 of ss, so ss must have at least 31 elements or indexing throws. An
     * empty water or fertilizer cycle is sent as "0".
     */
    private fun sendData2DetailActivity(_intent: Intent, inputType: String, ss: List<String>) {
        _intent.putExtra("plant_input_type", inputType)
        _intent.putExtra("plant_id", ss[0])
        _intent.putExtra("plant_name", ss[1])
        _intent.putExtra("plant_icon", ss[2])
        _intent.putExtra("plant_note", ss[3])

        _intent.putExtra("plant_t", ss[4])
        _intent.putExtra("plant_m", ss[6])
        _intent.putExtra("plant_l", ss[5])
        _intent.putExtra("plant_f", ss[30]) // 肥力值

        _intent.putExtra("plant_warning_t", ss[12])
        _intent.putExtra("plant_warning_m", ss[14])
        _intent.putExtra("plant_warning_l", ss[13])
        _intent.putExtra("plant_warning_w_s", ss[15])
        _intent.putExtra("plant_seven_day_plan", ss[16])
        _intent.putExtra("plant_has_sensor", ss[11])
        _intent.putExtra("alias", ss[19])

        _intent.putExtra("t1", ss[20])
        _intent.putExtra("t2", ss[21])
        _intent.putExtra("m1", ss[22])
        _intent.putExtra("m2", ss[23])
        _intent.putExtra("m3", ss[24])
        _intent.putExtra("m4", ss[25])
        _intent.putExtra("l1", ss[26])
        _intent.putExtra("l2", ss[27])
        _intent.putExtra("l3", ss[28])
        _intent.putExtra("l4", ss[29])

        if(ss[8] == "")
            _intent.putExtra("water_cycle", "0")
        else
            _intent.putExtra("water_cycle", ss[8])

        if(ss[9] == "")
            _intent.putExtra("fertilizer_cycle", "0")
        else
            _intent.putExtra("fertilizer_cycle", ss[9])
    }

    /**
     * Offers album, camera or gallery-list binding for the chosen sensor, plus a close icon. All
     * four route to onClick by view id, and the dialog is rebuilt on each call.
     */
    private fun showBindingWaysDialog() {
        bindingWays = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_center_binding_ways, null)
        bindingWays.setContentView(contentView)

        val photoAlbum = contentView.findViewById<LinearLayout>(R.id.line_choose_album)
        val photoCamera = contentView.findViewById<LinearLayout>(R.id.line_choose_camera)
        val choosePhoto = contentView.findViewById<LinearLayout>(R.id.line_choose_hualang)
        val closePicSelectDlg = contentView.findViewById<ImageView>(R.id.iv_choose_close)

        photoAlbum.setOnClickListener(this)
        photoCamera.setOnClickListener(this)
        choosePhoto.setOnClickListener(this)
        closePicSelectDlg.setOnClickListener(this)

        val layoutParams = contentView.layoutParams as MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        bindingWays.setCanceledOnTouchOutside(true)
        bindingWays.window!!.setGravity(Gravity.CENTER)
        bindingWays.show()
    }

    private fun hideBindingWaysDialog() {
        bindingWays.dismiss()
    }

    /**
     * Opens gateway management with the name and status shown in the first row and the server-side
     * gateway id. Request code 10 lets onActivityResult pick up a renamed gateway.
     */
    private fun gatewayDev1() {
        val gwName = text_gw_dev1.text
        val gwStatus = text_gw1_status.text
        val keys = GlobalValues.deviceInfo?.keys
        if (keys != null) {
            for (key in keys) {
            }
        }
        val i = Intent(this, ProfileDeviceGatewayActivity::class.java)
        i.putExtra("gatewayName", gwName)
        i.putExtra("gatewayStatus", gwStatus)
        i.putExtra("gatewayId", GlobalValues.gwIdFromServer)
        startActivityForResult(i, 10)
    }

    /**
     * gwId ends up as the last key the map iteration yields, or an empty string when deviceInfo is
     * null or empty. This screen is opened without waiting for a result.
     */
    private fun gatewayDev2() {
        val gwName = text_gw_dev2.text
        val gwStatus = text_gw2_status.text
        val keys = GlobalValues.deviceInfo?.keys
        var gwId = ""
        if (keys != null) {
            for (key in keys) {
                gwId = key
            }
        }
        val i = Intent(this, ProfileDeviceGatewayActivity::class.java)
        i.putExtra("gatewayName", gwName)
        i.putExtra("gatewayStatus", gwStatus)
        i.putExtra("gatewayId", gwId)
        startActivity(i)
    }

    private fun radioGateway1() {
        if(radio1_device_gateway.isChecked) radio2_device_gateway.isChecked = false
        list = ArrayList<String>()
        var i = 1
        while (i <= 10) {
            list?.add("我是条目" + i++)
        }
        initView()
    }

    private fun radioGateway2() {
        if(radio2_device_gateway.isChecked) radio1_device_gateway.isChecked = false
        list = ArrayList<String>()
        var i = 1
        while (i <= 6) {
            list?.add("我是条目" + i++)
        }
        initView()
    }

    private fun btnDeleteOK() {
        hideSelectDialog2()
    }

    /**
     * A single handler serves both the activity's views and the views inside its dialogs,
     * dispatching by id. Exceptions are logged and not rethrown, so a bad index or a dialog that
     * was never created does not crash the screen.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        try {
            when (v.id) {
                R.id.btn_delete_ok -> btnDeleteOK()
                R.id.iv_choose_close -> hideBindingWaysDialog()
                // Closes the confirm dialog built by showSelectDialog2.
                R.id.btn_cancel -> bottomDialog.dismiss()
                R.id.img_device_gateway1 -> gatewayDev1()
                R.id.img_device_gateway2 -> gatewayDev2()
                R.id.iv_ferliziter_tip -> showFerliziterTipDlg()
                R.id.iv_add_sensor -> addSensorActivity()
                R.id.tv_ferliziter_agree -> hideFerliziterTipDlg()
                R.id.tv_go_to_add_gw -> {
                    // The flag is set before navigation so that the add-equipment flow can tell it
                    // was started from the empty device screen.
                    GlobalValues.bIsFromMyDeviceEmptyUI = true
                    AddEquipmentAct.start(this)
                }
                // The binding dialog is left open while the album picker runs. The picked photo
                // comes back under CHOOSE_PHOTO.
                R.id.line_choose_album -> beginChoosePic()
                R.id.line_choose_camera -> {
                    hideBindingWaysDialog()
                    var curSensorMsg = list!![mCurPosition]
                    var ss = curSensorMsg.split("+")
                    // The camera route first checks runtime permissions. It opens the camera
                    // directly when all are granted, otherwise after onRequestPermissionsResult
                    // approves them.
                    judgePermission() // 打开拍照识别
                }
                R.id.line_choose_hualang -> {
                    hideBindingWaysDialog()
                    var curSensorMsg = list!![mCurPosition]
                    var ss = curSensorMsg.split("+")
                    val i = Intent(this, BindingFromHualangListActivity::class.java)
                    // The gallery-list route passes only the sensor id, taken from field 0 of the
                    // entry at mCurPosition.
                    i.putExtra("sensor_id", ss[0])
                    startActivity(i)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "onClick: ${e.printStackTrace()}")
        }
    }

    private fun hideFerliziterTipDlg() {
        ferliziterTipDlg.dismiss()
    }

    /**
     * Tapping outside does not close this dialog, so the agree button, handled in onClick, is the
     * way to close it.
     */
    private fun showFerliziterTipDlg() {
        ferliziterTipDlg = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_ferliziter_value_tip, null)
        ferliziterTipDlg.setContentView(contentView)

        val agree = contentView.findViewById<TextView>(R.id.tv_ferliziter_agree)
        agree.setOnClickListener(this)

        val layoutParams = contentView.layoutParams as MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        ferliziterTipDlg.setCanceledOnTouchOutside(false)
        ferliziterTipDlg.window!!.setGravity(Gravity.CENTER)
        ferliziterTipDlg.show()
    }

    private fun addSensorActivity() {
        startActivity(Intent(this, AddSensorTipMsgActivity::class.java))
        return
    }

    private fun beginChoosePic() {
        // 从相册选取图片
        val intent = Intent()
        intent.action = Intent.ACTION_PICK // Pick an item from the data
        intent.type = "image/*" //从所有图片中进行选择
        startActivityForResult(intent,CHOOSE_PHOTO)
    }

    /**
     * On API 23 and later, it collects only the permissions not yet granted and requests just
     * those. For example, if camera is granted but storage is not, two permissions are requested.
     * Below API 23, permissions are granted at install, so the camera opens at once.
     */
    fun judgePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            val PERMISSION_STR = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // This local list shadows the sensor list field inside this method.
            val list = ArrayList<String>()
            for (permission in PERMISSION_STR) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) list.add(permission)
            }
            if (list.size > 0) ActivityCompat.requestPermissions(this, list.toTypedArray(), REQUEST_PERMISSION)
            else openCameraAct()
        } else openCameraAct()
    }

    /**
     * A single denied permission shows a toast and stops; the camera opens only when every
     * requested permission was granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION) {
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "需要对应的权限", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            openCameraAct()
        }
    }

    /**
     * Passes the stored sensor id together with the same camera_type value that
     * sendPhotoToIdentify uses, so both binding routes reach the next screen in the same way.
     */
    private fun openCameraAct() {
        val bundle = Bundle()
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 5)
        CameraAct.start(this, bundle)
    }

    /**
     * The album route skips the camera and hands the picked file path straight to identification,
     * along with the sensor being bound.
     */
    private fun sendPhotoToIdentify(photoPath: String) {
        val bundle = Bundle()
        bundle.putString("photo_path", photoPath)
        bundle.putString("sensor_id", mSensorId)
        bundle.putInt("camera_type", 5)
        IdentifyFlowerAct.start(this, bundle)
    }

    /**
     * Dialogs are dismissed as the activity goes, so none stays attached to a destroyed window.
     * bindingWays is checked because it is lateinit and may never have been created.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::bindingWays.isInitialized) hideBindingWaysDialog()
        if (progress != null)
            progress!!.dismiss()
    }

    /**
     * Binds the "+"-joined sensor entries to rows. It keeps the caller's list reference, so it
     * shows whatever the activity has put in that list by the time a row is bound.
     */
    class KotlinRecycleAdapter(mContext: Context, list: ArrayList<String>?):RecyclerView.Adapter<KotlinRecycleAdapter.MyHolder>(){
        private var context: Context = mContext
        private var list:ArrayList<String>? = list

        private var itemClickListener: IKotlinItemClickListener? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            var view = LayoutInflater.from(context).inflate(R.layout.item_device_list, parent, false)
            return MyHolder(view)
        }

        override fun getItemCount(): Int {
            // A null list throws here, so the adapter must be given a non-null list.
            return list?.size!!
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            try {
                var curSensorMsg: String? = list?.get(position)
                // Splits one entry back into the twelve indexed fields described on the activity's
                // list field.
                var ss = curSensorMsg!!.split("+")
                holder.sensorName?.text = GlobalValues.showFixedText2(ss[1], 3)

                // Battery field 3 must be an integer; otherwise toInt throws and the catch below
                // leaves the row partly bound. Values 0 to 19 get the lowest icon in red. Higher
                // values get black text, with one icon per band of twenty, for example 45 uses the
                // 40 to 59 icon.
                var quantityValue = ss[3].toInt()
                var showQStr = "$quantityValue%"
                when (quantityValue) {
                    in 0..19 -> {
                        holder.sensorQImage.setImageResource(R.drawable.icon_me_battery_0_to_19)    // 电量图片
                        holder.sensorQ?.text = showQStr         // 电量百分比
                        holder.sensorQ?.setTextColor(context.resources.getColor(R.color.red))
                    }
                    else -> {
                        var resID = R.drawable.icon_me_battery_80_to_100
                        if(quantityValue in 20..39)
                            resID = R.drawable.icon_me_battery_20_to_39
                        else if(quantityValue in 40..59)
                            resID = R.drawable.icon_me_battery_40_to_59
                        else if(quantityValue in 60..79)
                            resID = R.drawable.icon_me_battery_60_to_79
                        holder.sensorQImage.setImageResource(resID)
                        holder.sensorQ?.text = showQStr
                        holder.sensorQ?.setTextColor(context.resources.getColor(R.color.black))
                    }
                }
                holder.sensorQ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                // Only the exact text "online" gets the online circle and color; any other status
                // is shown in red.
                val sensorStatus = ss[10]
                holder.sensorStatus?.text = sensorStatus
                if (sensorStatus == "online"){
                    holder.sensorStatusCircle.background = context.resources.getDrawable(R.drawable.shape_circle4)
                    holder.sensorStatus?.setTextColor(context.resources.getColor(R.color.huaJiang3))
                }else {
                    holder.sensorStatusCircle.background = context.resources.getDrawable(R.drawable.shape_circle5)
                    holder.sensorStatus?.setTextColor(context.resources.getColor(R.color.red))
                }

                // Bound sensors show the plant image loaded from the server by image id (field 8),
                // plus humidity, temperature and light readings.
                if("已绑定" == ss[7]){ // 已绑定
                    holder.lineNoBinding.visibility = View.GONE
                    holder.lineHasBinding.visibility = View.VISIBLE

                    var sensorImg = "https://app.plantcare.example/image.aspx?id=${ss[8]}&width=100&height=100"	// 传感器图片
                    Glide.with(context).load(sensorImg).into(holder.sensorImage)

                    holder.sensorM.text = "湿度：${ss[6]}%"
                    holder.sensorT.text = "温度：${ss[4]}℃"
                    holder.sensorL.text = "光照：${ss[5]}lx"
                    // Fertility is shown only when field 11 is non-empty and not "-1"; otherwise
                    // the row shows dashes.
                    if (ss[11] != "-1" && ss[11]?.length?:0 > 0)
                        holder.sensorF.text = "肥力：${ss[11]}us/cm"
                    else
                        holder.sensorF.text = "肥力：-- us/cm"
                } else {              // 未绑定
                    holder.lineNoBinding.visibility = View.VISIBLE
                    holder.lineHasBinding.visibility = View.GONE
                    holder.sensorName?.text = "花棒"
                    if(ss[9].length > 0){
                        val sensorImg = "https://app.plantcare.example/image.aspx?id=${ss[8]}&width=100&height=100"	// 传感器图片
                        Glide.with(context).load(sensorImg).into(holder.sensorImage)
                        holder.sensorBinding?.text = "最近与植物解绑时间:${ss[9]}"
                        holder.sensorImage.setColorFilter(context.resources.getColor(R.color.color_60_white))
                    } else {
                        holder.sensorBinding?.text = "初次连接，还未与植物绑定"
                        holder.sensorBinding?.setTextColor(context.resources.getColor(R.color.sensorTipColor))
                        holder.sensorImage.setImageResource(R.drawable.ic_add_sensor33)
                        holder.sensorImage.setPadding(30, 30, 30, 30)
                    }
                }

                // The listener is set again on each bind and captures this position.
                // itemClickListener must be set before any click, which initView does right after
                // creating the adapter.
                holder.itemView.findViewById<LinearLayout>(R.id.line_sensor).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        itemClickListener!!.onItemClickListener(position)
                    }
                })
            } catch (e: Exception) {
                Log.e("ErrMsg", e.message)
            }

        }

        /**
         * Only one listener is kept; a later call replaces the earlier one.
         */
        fun setOnKotlinItemClickListener(itemClickListener: IKotlinItemClickListener) {
            this.itemClickListener = itemClickListener
        }

        /**
         * Looks up every row view once when the holder is created, so binding does not search the
         * view tree again.
         */
        class MyHolder(itemView: View):RecyclerView.ViewHolder(itemView){
            var sensorName: TextView = itemView.findViewById(R.id.text_device_flower_name)
            var sensorImage: ImageView = itemView.findViewById(R.id.img_sensor1)
            var sensorQImage: ImageView = itemView.findViewById(R.id.iv_show_Q)
            var sensorBinding: TextView = itemView.findViewById(R.id.tv_device_note)
            var sensorQ: TextView = itemView.findViewById(R.id.tv_show_Q)
            var sensorM: TextView = itemView.findViewById(R.id.tv_show_M)
            var sensorT: TextView = itemView.findViewById(R.id.tv_show_T)
            var sensorL: TextView = itemView.findViewById(R.id.tv_show_L)
            var sensorF: TextView = itemView.findViewById(R.id.tv_show_F) // 土壤肥力
            var sensorStatusCircle: TextView = itemView.findViewById(R.id.tv_status_circle) // 传感器状态
            var sensorStatus: TextView = itemView.findViewById(R.id.tv_sensor_status)        // 传感器状态

            var lineNoBinding: LinearLayout = itemView.findViewById(R.id.line_no_binding)
            var lineHasBinding: LinearLayout = itemView.findViewById(R.id.line_has_binding)
        }

        /**
         * Reports the clicked row's adapter position, which the activity uses as an index into its
         * list.
         */
        interface IKotlinItemClickListener{
            fun onItemClickListener(position: Int)
        }
    }
}
