/*
 * Handles the server's plant-list response for HomeFragment. A non-200 status ends any pull-down
 * refresh as failed and shows the response message. On 200, the retVal code chooses the path. "1"
 * appends one plus-joined string per plant to the shared HomeFragment.list and rebuilds the views.
 * "4" with the login-expired text clears the login state and offers a login dialog. Any other code
 * goes to GlobalValues.handleErrMsg.
 */
package com.example.bottomnavigation.function.main

import android.support.v7.app.AlertDialog
import android.util.Log

import com.alibaba.fastjson.JSON
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.json.JSONObject

/**
 * Its function type matches Fuel's response callback; fragment is public so LoginRedirectListener
 * can start login from it.
 */
class PlantListResponseHandler(val fragment: HomeFragment) : (Request, Response, Result<ByteArray, FuelError>) -> Unit {

    override fun invoke(request: Request, response: Response, result: Result<ByteArray, FuelError>) {
        // The refresh is stopped only on failure; on success this handler leaves the refresh flag
        // and animation untouched, and view!! throws if the fragment has no view.
        if (response.statusCode != 200) {
            // 检查是否正在执行下拉刷新，如果是则关闭刷新动画
                if (fragment.mIsPullDownRefresh) {
                fragment.mIsPullDownRefresh = false
                fragment.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayoutHualang).finishRefresh(false)
            }
        }
        // Both checks test the same status, so the refresh animation is closed before the error
        // message appears.
        if (response.statusCode != 200) {
            GlobalValues.showResponseMsg(response, fragment.activity!!)
        } else {
            // The body is parsed twice, with org.json for resultMsg and errMsg and with Fuel's
            // Json for retVal; a body that is not a JSON object throws here.
            val json = JSONObject(String(response.data))
            // retVal is compared as text, so a server value of "1" matches but a numeric 1 read
            // through getString also becomes "1".
            val retVal = Json(String(response.data)).obj().getString("retVal") as String
            when (retVal) {
                "1" -> {//成功
                    val plantInfList = json.getString("resultMsg")
                    // resultMsg holds JSON array text parsed with fastjson; a null or empty array
                    // adds no rows, but the views are still rebuilt below.
                    val recordNumberList = JSON.parseArray(plantInfList)
                    Log.i(HomeFragment.TAG, "getPlantList: $recordNumberList")
                    if (recordNumberList != null)
                        if (recordNumberList.size > 0) {
                            for (m in 0 until recordNumberList.size) {
                                // Each element is turned back into text and reparsed; getString
                                // throws when a key is missing, so every field below except
                                // fertilizer, read with optString and defaulting to empty, must be
                                // present.
                                val detailJson = JSONObject(recordNumberList[m].toString())
                                val mPlantId = detailJson.getString("id")
                                // Name, note and alias pass through htmlToString before storage;
                                // the other fields are kept as raw strings.
                                val mPlantName = GlobalValues.htmlToString(detailJson.getString("name"))
                                val mPlantImg = detailJson.getString("bitmap")
                                val mPlantNote = GlobalValues.htmlToString(detailJson.getString("note"))
                                val mTemperDetected = detailJson.getString("temperature")
                                val mLightDetected = detailJson.getString("light")
                                val mMoistureDetected = detailJson.getString("moisture")
                                val mVoltageDetected = detailJson.getString("voltage")
                                val mWaterCycleDays = detailJson.getString("waterCycle")
                                val mFertileCycleDays = detailJson.getString("fertilizerCycle")
                                val mCustomizeCycle = detailJson.getString("bAddCyclePlan")
                                val mBindSensorStatus = detailJson.getString("bPlantHasSensor")
                                val mTempWarnStatus = detailJson.getString("bTemperWarning")
                                val mLightWarnStatus = detailJson.getString("bLightWarning")
                                val mMoisWarnStatus = detailJson.getString("bMoistureWarning")
                                val mCycleWarnStatus = detailJson.getString("bCycleWarning")
                                val mCyclePlanDays = detailJson.getString("sevenDayPlan")
                                val mSensorStatus = detailJson.getString("sensorStatus")
                                val mGrowthStatus = detailJson.getString("growStatus")
                                val mPlantAlias = GlobalValues.htmlToString(detailJson.getString("alias"))
                                val mTempLowWarnValue = detailJson.getString("tLowValue")// 温度最低值
                                val mTempHighWarnValue = detailJson.getString("tHighValue")// 温度最高值
                                val mMoisSpringSuitableValue = detailJson.getString("mSpringValue")// 春天湿度适宜值
                                val mMoisSummerSuitableValue = detailJson.getString("mSummerValue")// 夏天湿度适宜值
                                val mMoisAutumnSuitableValue = detailJson.getString("mAutumnValue")// 秋天湿度适宜值
                                val mMoisWinterSuitableValue = detailJson.getString("mWinterValue")// 冬天湿度适宜值
                                val mLightAutumnSuitableValue = detailJson.getString("lAutumnValue")// 秋天阳光适宜值
                                val mLightSummerSuitableValue = detailJson.getString("lSummerValue")// 夏天阳光适宜值
                                val mLightSpringSuitableValue = detailJson.getString("lSpringValue")// 春天阳光适宜值
                                val mLightWinterSuitableValue = detailJson.getString("lWinterValue")// 冬天阳光适宜值
                                val mFertilerTemp = detailJson.optString("fertilizer")// 施肥状态
                                val mPlantReadTime = detailJson.getString("time")// 数据读取时间
                                // The row joins 32 values with '+': id, name, image, note, four
                                // readings, two cycle lengths, then flags, statuses, alias and
                                // warning bounds, then the fertilizer state and read time. The
                                // light values are inserted spring, summer, autumn, winter, which
                                // is not the order they are read in. For example, a plant with id
                                // 7 and name Rose begins "7+Rose+".
                                val insertVal = "$mPlantId+$mPlantName+$mPlantImg+$mPlantNote+" + "$mTemperDetected+$mLightDetected+$mMoistureDetected+$mVoltageDetected+" +
                                        "$mWaterCycleDays+$mFertileCycleDays+$mCustomizeCycle+$mBindSensorStatus+$mTempWarnStatus+" +
                                        "$mLightWarnStatus+$mMoisWarnStatus+$mCycleWarnStatus+" +
                                        "$mCyclePlanDays+$mSensorStatus+$mGrowthStatus+" +
                                        "$mPlantAlias+$mTempLowWarnValue+$mTempHighWarnValue+$mMoisSpringSuitableValue+" +
                                        "$mMoisSummerSuitableValue+$mMoisAutumnSuitableValue+$mMoisWinterSuitableValue+$mLightSpringSuitableValue+" +
                                        "$mLightSummerSuitableValue+$mLightAutumnSuitableValue+$mLightWinterSuitableValue+$mFertilerTemp+$mPlantReadTime"
                                // list!! throws if the shared list is null, and nothing here
                                // clears it, so rows from earlier responses stay in place.
                                HomeFragment.list!!.add(insertVal)
                            }
                        }
                    // Both initializers run only after every row has been added, with initView
                    // before initView2.
                    fragment.initView()
                    fragment.initView2()
                }
                "4" -> {// 登录失效时提示重新登录
                    val returnedMsg = json.getString("errMsg")
                    // Only the exact login-expired string triggers re-login; any other errMsg
                    // under code 4 is silently ignored.
                    if (returnedMsg == fragment.getString(R.string.user_login_expired)) {
                        // The session is dropped before the dialog appears, so it stays cleared
                        // even if the user cancels.
                        GlobalValues.bHasLogined = false
                        GlobalValues.userLoginToken = ""
                        // If the fragment has no context, no dialog is built and the user gets no
                        // prompt.
                        val dialog = fragment.context?.let { AlertDialog.Builder(it) }
                        if (dialog != null) {
                            dialog.setMessage(fragment.getString(R.string.user_login_other_device))
                            dialog.setCancelable(false)
                            dialog.setPositiveButton("确定", LoginRedirectListener(this))
                            dialog.setNegativeButton("取消", CancelLoginDialogListener)
                            dialog.show()
                        }
                    }
                }
                else -> {
                    val returnedMsg = Json(String(response.data)).obj().getString("errMsg")
                    // stackTrace[2] is the frame that called invoke, since index 0 is
                    // getStackTrace and 1 is invoke itself. Its method name prefixes the server's
                    // errMsg, and activity!! throws if the fragment is detached.
                    GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:" + returnedMsg, fragment.activity!!)
                }
            }
        }
    }
}
