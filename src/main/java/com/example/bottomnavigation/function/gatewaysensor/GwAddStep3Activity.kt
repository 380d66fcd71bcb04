/*
 * Drives the final stage of adding a gateway in three timed steps, with one shared seconds counter
 * shown on screen. First a worker thread scans each second for a fixed access point and switches
 * the phone to it. It then starts an ESPTouch AsyncTask that sends the user's Wi-Fi details and
 * login id. On success the task saves the hardware id taken from the BSSID and switches the phone
 * back to the user's Wi-Fi. It then posts an event that starts a 30-second timer, which polls the
 * server about every 5 s to confirm the gateway is matched to the user. Background threads only
 * decrement the counter and post Runnables to main-thread Handlers, which update the views or call
 * configResultUI to show success or a failure reason.
 */
package com.example.bottomnavigation.function.gatewaysensor

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.View

import com.example.bottomnavigation.R
import com.example.bottomnavigation.configgateway.EsptouchTask
import com.example.bottomnavigation.configgateway.IEsptouchListener
import com.example.bottomnavigation.configgateway.IEsptouchResult
import com.example.bottomnavigation.configgateway.IEsptouchTask
import com.example.bottomnavigation.configgateway.util.ByteUtil
import com.example.bottomnavigation.event.IsUserIdAndGatewayMatchedEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.function.profile.MyDeviceAct
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.MatchUserAndGatewayParam
import com.example.bottomnavigation.utils.WifiUtil

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.android.synthetic.main.activity_gw_add_step3.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GwAddStep3Activity : ToolBarActivity() {

    private val TAG = "GwAddStep3"
    /**
     * Created only in onReceivedEvent, so the back handler checks isInitialized before cancelling
     * it.
     */
    private lateinit var mHandlerTimer : TimeCount

    /**
     * Stop flag for the step-3 display thread; it is set by the back button or when the server
     * confirms the match.
     */
    private var bIsStopStep3    = false
    /**
     * One-shot stop request for the thread in showConfigSecond; that thread clears it again when
     * it exits, so a later countdown can run.
     */
    private var isCloseShowTime = false
    private var mHandler        : Handler? = null
    private var mThread         : Thread? = null

    private var mBssid          = ""
    private var mSsidNotEdit    = ""
    private var mSsidEdit       = ""
    private var mPwd            = ""
    private var mTask           : EsptouchAsyncTask4? = null

    private val COMMET_TEXT_TIP_RECONNECT    = "重新连接"
    private val COMMET_TEXT_TIP_ADD_SENSOR   = "添加花棒"

    /**
     * Failure code read by configResultUI: 3 means the fixed access point was not joined in time,
     * 4 means the step-2 countdown ran out, and 5 means the 30-second match timer ended without a
     * match. The default 1 falls to the generic timeout text.
     */
    private var mCurFailedReason = 1

    private val STEP1 = 1
    private val STEP2 = 2
    private val STEP3 = 3

    /**
     * Durations are in seconds; each is loaded into nCount when its step's countdown starts.
     */
    private val TIME_STEP1 = 60      // 1分钟
    private val TIME_STEP2 = 60      // 1分钟
    private val TIME_STEP3 = 30      // 0.5分钟

    /**
     * Selects which branch of mRunnable updates the screen; changeWifi moves it from STEP1 to
     * STEP2 once the phone has joined the access point.
     */
    private var mCurOperStep    = STEP1

    /**************************************************
     *
     * Overrides
     *
     *************************************************/
    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.activity_gw_add_step3)
        super.onCreate(bundle)

        registerEventBus()
        initData()
        initViewAndEvent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: IsUserIdAndGatewayMatchedEvent) {
        // 30000 ms total with a 5000 ms interval: onTick fires at start and then roughly every 5
        // s, and onFinish fires after 30 s if nothing cancels the timer first.
        mHandlerTimer = TimeCount(TIME_STEP3 * 1000L, 5 * 1000L)
        mHandlerTimer.start()
        startStep3Thread()
    }

    private fun startStep3Thread() {
        try {
            // Reuses the shared counter: starting at 30, the loop shows 29 down to 0, then breaks
            // when the counter goes negative on the next pass.
            nCount = TIME_STEP3

            object : Thread() {
                override fun run() {
                    while (!bIsStopStep3) {
                        try {
                            nCount--
                            if (nCount < 0) break

                            // Only the view update goes through the main-thread Handler; the
                            // counter itself is changed on this worker thread.
                            mDelayHandler3.post(mRunnable3)
                            sleep(1000)
                        } catch (e: Exception) {
                            Log.e(TAG, "run: ${e.printStackTrace()}, ${e.message}")
                            continue
                        }
                    }
                }
            }.start()
        } catch (e: Exception) {
            Log.e(TAG, "changeWifi: ${e.printStackTrace()}")
        }
    }

    private fun initViewAndEvent() {
        iv_back.setOnClickListener(this)
        tv_add_gw_back.setOnClickListener(this)
        tv_add_gw_commit.setOnClickListener(this)
    }

    private fun initData() {
        setTitle("添加花盒 2/2")

        // Each extra is optional, and a missing one leaves the field as an empty string.
        intent.getStringExtra("wifi_ssid_edit_not")?.let {
            mSsidNotEdit = it
        }
        intent.getStringExtra("wifi_ssid_edit")?.let {
            mSsidEdit = it
        }
        intent.getStringExtra("wifi_pwd_edit")?.let {
            mPwd = it
        }
        intent.getStringExtra("wifi_bssid")?.let {
            mBssid = it
        }

        Log.i(TAG, "initData: ssidNotEdit=${mSsidNotEdit}, ssidEdit=${mSsidEdit}, bssid=${mBssid}")

        // Starts step 1 immediately when the screen opens: the phone is switched to the gateway's
        // own access point before any configuration is sent.
        changeWifi("Huajiang_2020", "12345678")
    }

    private fun initTask() {
        // The order of these six arrays must match the params indexes read in doInBackground; the
        // login id travels in the sixth slot.
        val apSsid = ByteUtil.getBytesByString(mSsidEdit)
        val pwd = ByteUtil.getBytesByString(mPwd)
        val bssid = ByteUtil.getBytesByString(mBssid)
        //task count
        val taskCount = ByteUtil.getBytesByString("1")
        //package broadcast
        val broadcast = ByteUtil.getBytesByString("1")
        val deviceCount = ByteUtil.getBytesByString(GlobalValues.userLoginId)

        // Cancels any task still running, so that only one ESPTouch task broadcasts at a time.
        if (mTask != null) {
            mTask?.cancelEsptouch()
        }

        mTask = EsptouchAsyncTask4(this@GwAddStep3Activity)
        mTask!!.execute(apSsid, bssid, pwd, taskCount,
            broadcast, deviceCount)
    }

    /**
     * Result of the latest answered match request: -1 means no answer yet, 1 means success and 3
     * means failure. Only 1 is treated as matched.
     */
    private var mHttpRetVal = -1
    private fun matchUserAndGateway() {
        val  param = MatchUserAndGatewayParam()
        param.gatewayId = GlobalValues.gwIdFromHardware
        // The request is asynchronous, so mHttpRetVal changes only when the callback runs, usually
        // after matchUserAndGateway has returned.
        HttpRequest.httpGet(this, param,
            object : ResponseCallBack {
                override fun onSuccess(response: String) {
                    Log.i(TAG, "onSuccess: $response")
                    mHttpRetVal = 1
                }

                override fun onFail(code: Int, errorMessage: String) {
                    Log.i(TAG, "onFail: code = $code, errMsg = $errorMessage")
                    mHttpRetVal = 3
                }
            })
    }

    private fun configResultUI(retFlag : Int) {
        // Both outcomes first switch the phone back to the user's own Wi-Fi, using the SSID that
        // was not edited and the entered password.
        changeWifi2(mSsidNotEdit, mPwd)

        line_add_gw_in_process.visibility = View.GONE
        line_add_gw_result.visibility = View.VISIBLE
        line_add_gw.background = resources.getDrawable(R.drawable.shape_bkg_white)
        if (retFlag == 0) {
            iv_add_gw_result_image.setImageResource(R.mipmap.icon_me_completesuccess3x)
            tv_add_gw_result.text = "添加花盒成功"
            tv_add_gw_commit.text = COMMET_TEXT_TIP_ADD_SENSOR
        } else if (retFlag == 1) {
            iv_add_gw_result_image.setImageResource(R.mipmap.icon_me_completefailed3x)
            tv_add_gw_result.text =  "连接失败"
            tv_add_gw_commit.text = COMMET_TEXT_TIP_RECONNECT

            // Example: if the step-2 countdown reaches 0, mRunnable sets code 4 before calling
            // this, so the router and password hint is shown.
            when(mCurFailedReason) {
                // 花盒连接路由器失败
                5-> {
                    tv_add_gw_result_tip.text = "原因：配置花盒超时\n请重启花盒，确保花盒指示灯急促闪烁状态"
                }
                // 手机向花盒传输信息失败
                4-> {
                    tv_add_gw_result_tip.text = "原因：花盒连接网络失败\n请确保您的路由器wifi密码正确\n或路由器wifi属于2.4G频段"
                }
                // 手机连接花盒失败
                3 -> {
                    tv_add_gw_result_tip.text = "原因：手机连接花盒失败\n\n提示：1.请开启手机定位服务\n2.请重启花盒，确保花盒指示灯急促闪烁状态"
                }
                else -> {
                    tv_add_gw_result_tip.text = "原因：配置花盒超时\n请重启花盒，确保花盒指示灯急促闪烁状态。"
                }
            }
        }
    }

    /**
     * 延时handler
     */
    private val mDelayHandler   = Handler()
    private val mDelayHandler2  = Handler()
    private val mDelayHandler3  = Handler()
    /**
     * A single counter shared by every countdown thread; each step reloads it before starting its
     * own countdown.
     */
    private var nCount = TIME_STEP1
    private val mRunnable = object : Runnable {
        override fun run() {
            // Skips view updates when a post arrives after the activity has started finishing.
            if (!isFinishing) {
                if (mCurOperStep == STEP1) {
                    tv_show_time1.text = "${nCount} 秒"
                } else if (mCurOperStep == STEP2) {
                    line_2.visibility = View.VISIBLE
                    tv_connect1.text  = "手机连接花盒成功"
                    iv_connect1.setImageResource(R.mipmap.icon_me_connectsuccess3x)
                    tv_show_time1.visibility = View.INVISIBLE

                    iv_connect2.setImageResource(R.mipmap.icon_me_onconnection3x)
                    tv_show_time2.text = "${nCount} 秒"

                    // The step-2 thread posts the value 0 once, after 60 decrements, before it
                    // exits, so this failure is reported once per countdown.
                    if (nCount == 0) {
                        mCurFailedReason = 4
                        configResultUI(1)
                    }
                } else if (mCurOperStep == STEP3) {
                    line_2.visibility = View.VISIBLE
                    line_3.visibility = View.VISIBLE
                    tv_connect2.text  = "手机向花盒传输信息完成"
                    tv_show_time2.visibility = View.INVISIBLE
                    tv_show_time3.text = "${nCount} 秒"
                }
            }
        }
    }

    private val mRunnable2 = object : Runnable {
        override fun run() {
            if (!isFinishing) {
                tv_show_time1.text = "${nCount} 秒"
                // After 60 failed scan passes the counter reaches 0 and step 1 is reported as
                // failed with code 3.
                if (nCount == 0) {
                    mCurFailedReason = 3
                    configResultUI(1)
                }
            }
        }
    }

    private val mRunnable3 = object : Runnable {
        override fun run() {
            if (!isFinishing) {
                tv_show_time3.text = "${nCount} 秒"
            }
        }
    }

    /**
     * 按当前步骤倒计时并刷新界面
     */
    private fun showConfigSecond(index: Int) {
        if (mCurOperStep == STEP1) {
            // Example: in STEP2 the counter starts at 60, and the thread posts 59 down to 0 unless
            // isCloseShowTime stops it first.
            nCount = TIME_STEP1
        } else if (mCurOperStep == STEP2) {
            nCount = TIME_STEP2
        } else if (mCurOperStep == STEP3) {
            nCount = TIME_STEP3
        }

        object : Thread() {
            override fun run() {
                while (true) {
                    try {
                        // The check comes before the decrement, so an early stop request leaves
                        // the last displayed value in place.
                        if(isCloseShowTime || nCount < 1) {
                            isCloseShowTime = false
                            break
                        }

                        nCount--
                        mDelayHandler.post(mRunnable)
                        sleep(1000)
                    } catch (e: Exception) {
                        Log.e(TAG, "run: ${e.printStackTrace()}")
                    }
                }
            }
        }.start()
    }

    private fun changeWifi(wifiName : String, pwd : String) {
        try {
            nCount = TIME_STEP1
            // A local flag captured by the thread; once the access point is joined, it ends the
            // loop after the current pass.
            var bIsStop = false
            object : Thread() {
                override fun run() {
                    while (!bIsStop && !isFinishing) {
                        try {
                            val connManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                            // This list is never read below.
                            val list     = connManager.configuredNetworks
                            connManager.startScan()
                            val listScan = connManager.scanResults
                            var size     = listScan.size
                            for (i in 0 until size) {
                                val result = listScan[i]
                                // The switch is attempted only when the fixed access point appears
                                // in the latest scan results, and it is retried on each pass until
                                // it succeeds.
                                if ("Huajiang_2020" == result.SSID) {
                                    WifiUtil.getIns().init(applicationContext)
                                    var isSuccess = WifiUtil.getIns().changeToWifi(wifiName, pwd)
                                    if (isSuccess) {
                                        Log.i(TAG, "run: changeToWifi() ok. ")
                                        bIsStop = true
                                        // 配网 -------------
                                        initTask()
                                        mCurOperStep = STEP2
                                        showConfigSecond(0)
                                    }
                                }
                            }

                            // Each pass costs one second of the 60-second budget, whether the scan
                            // found the access point or not.
                            nCount--
                            if (nCount < 0) break

                            mDelayHandler2.post(mRunnable2)
                            sleep(1000)
                        } catch (e: Exception) {
                            // A failed pass still decrements and displays the counter, so an
                            // exception cannot stall the step-1 countdown.
                            Log.e(TAG, "run: ${e.printStackTrace()}, ${e.message}")
                            nCount--
                            if (nCount < 0) break
                            mDelayHandler2.post(mRunnable2)
                            SystemClock.sleep(1000)
                            continue
                        }
                    }
                }
            }.start()
        } catch (e: Exception) {
            Log.e(TAG, "changeWifi: ${e.printStackTrace()}")
        }
    }

    /**
     * Switches synchronously on the calling thread and only logs the outcome; callers continue
     * whether or not the switch succeeded.
     */
    private fun changeWifi2(wifiName : String, pwd : String) {
        try {
            WifiUtil.getIns().init(applicationContext)
            var isSuccess = WifiUtil.getIns().changeToWifi(wifiName, pwd)
            if (isSuccess) {
                Log.i(TAG, "success -->> changeWifi2: wifi name: $wifiName")
            } else {
                Log.i(TAG, "failed  -->> changeWifi2: wifi name: $wifiName")
            }
        } catch (e: Exception) {
            Log.e(TAG, "changeWifi2: ${e.printStackTrace()}")
        }
    }

    /**************************************************
     *
     * 按钮事件
     *
     *************************************************/
    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            R.id.iv_back, R.id.tv_add_gw_back -> {
                // Stops all three background activities (the ESPTouch task, the step-3 thread and
                // the match timer) before leaving.
                mTask?.cancelEsptouch()
                bIsStopStep3 = true
                if (::mHandlerTimer.isInitialized) mHandlerTimer.cancel()

                // When the flow began from the empty device list, the device list is reopened and
                // the flag is cleared, so it applies only once.
                if (GlobalValues.bIsFromMyDeviceEmptyUI) {
                    GlobalValues.bIsFromMyDeviceEmptyUI = false
                    MyDeviceAct.start(context!!)
                }
                finish()
            }

            R.id.tv_add_gw_commit -> {
                reconnectOrAddSensor()
            }
        }
    }

    private fun reconnectOrAddSensor() {
        // The button text set by configResultUI decides the action: after success it opens the
        // sensor flow, after failure it restarts the gateway flow and closes this screen.
        if (tv_add_gw_commit.text.toString() == COMMET_TEXT_TIP_ADD_SENSOR) {
            // 添加花棒
            startActivity(Intent(this, AddSensorTipMsgActivity::class.java))
        } else {
            // 重新连接
            startActivity(Intent(this, GwAddReadyBeginActivity::class.java))
            finish()
        }
    }

    /**************************************************
     *
     * Wifi配置回调
     *
     *************************************************/
    private val myListener = IEsptouchListener { result ->
        onEsptoucResultAddedPerform(result)
    }
    /**
     * Invoked through myListener, which doInBackground registers on the ESPTouch task.
     */
    private fun onEsptoucResultAddedPerform(result: IEsptouchResult) {
        runOnUiThread {
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a finished screen is not kept alive by
     * the running task.
     */
    private class EsptouchAsyncTask4(activity: GwAddStep3Activity) :
        AsyncTask<ByteArray, Void, List<IEsptouchResult>>() {
        private val mActivity : WeakReference<GwAddStep3Activity>
        /**
         * The task is created and set up under this lock.
         */
        private val mLock = Any()
        private var mEsptouchTask: IEsptouchTask? = null

        init {
            mActivity = WeakReference(activity)
        }

        override fun onPreExecute() {}

        /**
         * Cancels the AsyncTask and also interrupts the underlying ESPTouch task if it was already
         * created, so a blocking executeForResults can end early.
         */
        internal fun cancelEsptouch() {
            cancel(true)
            if (mEsptouchTask != null)
                mEsptouchTask?.interrupt()
        }

        override fun onProgressUpdate(vararg values: Void?) {
            super.onProgressUpdate(*values)
        }

        override fun doInBackground(vararg params: ByteArray): List<IEsptouchResult> {
            val activity = mActivity.get()
            val taskResultCount : Int
            synchronized(mLock) {
                val apSsid        = params[0]
                val apBssid       = params[1]
                val apPassword    = params[2]
                val deviceCountData   = params[3]
                val broadcastData = params[4]
                val deviceCount = params[5]

                // The task-count bytes are parsed as decimal text; an empty array gives -1.
                taskResultCount = if (deviceCountData.isEmpty()) -1 else String(deviceCountData).toInt()

                val context = activity!!.applicationContext
                //init the IEsptouchTask
                mEsptouchTask = EsptouchTask(apSsid, apBssid, apPassword, deviceCount, context)
                // The first byte of the broadcast parameter decides whether packets are broadcast.
                mEsptouchTask!!.setPackageBroadcast(broadcastData[0].toInt() == 1)
                mEsptouchTask!!.setEsptouchListener(activity.myListener)
            }
            //it is executing the long time task
            return mEsptouchTask!!.executeForResults(taskResultCount)
        }

        override fun onPostExecute(result: List<IEsptouchResult>?) {
            val activity = mActivity.get()
            if(result == null) {
                return
            }
            // Only the first result is examined.
            val firstResult = result[0]
            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled) {
                if (firstResult.isSuc() ) {
                    // 获取花盒id
                    GlobalValues.gwIdFromHardware= firstResult.getBssid().toUpperCase(Locale.ROOT)

                    Log.i(activity?.TAG, "Hardware id is ${GlobalValues.gwIdFromHardware}")
                    // id保存本地
                    val token_share = activity?.getSharedPreferences("loginToken", 0)
                    val edit = token_share?.edit()
                    edit?.putString("gwIdFromHardware", GlobalValues.gwIdFromHardware)
                    edit?.commit()

                    activity?.changeWifi2(activity.mSsidNotEdit, activity.mPwd)

                    // Stops the step-2 countdown thread so that it cannot report a code-4 timeout
                    // after this success.
                    activity?.isCloseShowTime = true
                    DeleteActivityApplication.clearActivity()

                    activity?.updateStep2UI()

                    // 通知已经配置id成功
                    activity?.post(IsUserIdAndGatewayMatchedEvent())

                } else {
                    activity?.handleAfterConfigGateway(1)
                }
            }
            // Clears the reference so that initTask and the back button no longer treat this task
            // as running.
            activity!!.mTask = null
        }
    }

    /**
     * Marks step 2 as complete and shows step 3 as in progress with the current counter value.
     */
    private fun updateStep2UI() {
        line_2.visibility = View.VISIBLE
        line_3.visibility = View.VISIBLE
        iv_connect2.setImageResource(R.mipmap.icon_me_connectsuccess3x)
        tv_connect2.text  = "手机向花盒传输信息完成"
        tv_show_time2.visibility = View.INVISIBLE

        iv_connect3.setImageResource(R.mipmap.icon_me_onconnection3x)
        tv_show_time3.text = "${nCount} 秒"
    }

    private fun handleAfterConfigGateway(retFlag: Int) {
        // Stops the step-2 countdown before the failure screen is shown.
        isCloseShowTime = true
        configResultUI(retFlag)
        DeleteActivityApplication.clearActivity()
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        //第一个参数表示总时间，第二个参数表示间隔时间。
        override fun onFinish() {
            //倒计时完成时被调用。
            Log.i(TAG, "onFinish is OK .")
            // Success counts only if a match response was recorded before the timer ended;
            // otherwise the counter is forced to 0 and code 5 is shown.
            if(mHttpRetVal == 1) {
                configResultUI(0)
            } else {
                nCount = 0
                mCurFailedReason = 5
                configResultUI(1)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            //会隔一个我们传入的间隔时间回调一次该方法。
            Log.i(TAG, "onTick: millisUntilFinished = ${millisUntilFinished}")

            // 每隔5秒查询一次
            matchUserAndGateway()
            if(mHttpRetVal == 1) {
                // Stops both the timer and the step-3 display thread, so that onFinish cannot
                // later show a failure.
                mHandlerTimer.cancel()
                bIsStopStep3 = true

                configResultUI(0)
            }
        }
    }
}
