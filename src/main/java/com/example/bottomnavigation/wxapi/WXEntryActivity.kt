/*
 * Receives WeChat SDK callbacks, covering both login authorisations and the results of other
 * requests, and turns a successful login into an app session. onCreate and onNewIntent pass the
 * incoming intent to the IWXAPI, which calls back onReq or onResp. For an auth response, onResp
 * keeps the code in wxRespCode, and getWxIdAndToken exchanges it on the server for a user id and
 * token. handleAfterWxLoginSuccess then stores these in GlobalValues and the "loginToken"
 * preferences, registers the push id, fetches the gateway ids and tells the main fragments to
 * refresh. Each path ends by finishing the activity, often from inside an asynchronous callback.
 */
package com.example.bottomnavigation.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import com.alibaba.fastjson.JSON
import com.example.bottomnavigation.event.PlantNoteShare2Event
import com.example.bottomnavigation.event.PlantNoteShareEvent
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.main.DashboardFragment
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.function.main.ProfileFragment
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.SetPushFactionParam
import com.example.pushmodule.PushUtils
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.google.gson.Gson
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.URLEncoder
import org.json.JSONObject

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent dereferences it with !!, so it depends on onCreate having
     * succeeded.
     */
    private var api: IWXAPI? = null
    private var mGson: Gson? = null
    private val TAG = "WXEntryActivity_Dev"
    /**
     * Holds the authorisation code from the latest SendAuth response; it stays empty until onResp
     * sets it, and getWxIdAndToken is what reads it.
     */
    private var wxRespCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // If creating the API, handling the intent or registering for events throws, the
            // activity is finished at once.
            api = WXAPIFactory.createWXAPI(this, GlobalValues.APPID, false)
            api!!.handleIntent(intent, this)  // 处理与微信的交互,回调onReq和onResp
            registerEventBus()
        } catch (e: Exception) {
            Log.v(TAG, "onCreate():errMsg:[" + e.message + "]")
            e.printStackTrace()
            finish()
        }

        // Runs even when the try block failed and finish was already requested.
        mGson = Gson()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later reads of intent, including the one handed to
        // setResult, see this one.
        setIntent(intent)
        // handleIntent reports whether the intent held a WeChat message; the activity is finished
        // either way.
        val b = api!!.handleIntent(intent, this)
        finish()
        Log.v(TAG, "onNewIntent():b:" + b)
        if (!b) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        Log.v(TAG, "enter inot onReq(), openid=" + req.openId)
        // Requests coming from WeChat are not acted on; every request type closes the activity.
        finish()
        when (req.type) {
            ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX -> {
            }
            else -> {
            }
        }
    }

    // 通过微信授权code获取（微信id和Token）
    private fun getWxIdAndToken() {
        // Only errors raised while building and sending the request reach the catch; the response
        // lambda runs later, off this call.
        try {
            // Sends a form-style body with each value URL-encoded as UTF-8; phoneType is always
            // "1".
            Fuel.post("http://api.example/mobile.ashx").body(
                "operationCode=WeiXinLogin&code="
                        + URLEncoder.encode(wxRespCode, "UTF-8")
                        + "&clientId=" + URLEncoder.encode(GlobalValues.GTClientid, "UTF-8")
                        + "&phoneType=" + URLEncoder.encode("1", "UTF-8")
            )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        // Any status other than 200 is reported through GlobalValues, and
                        // processing of this response stops there.
                        GlobalValues.showResponseMsg(response, this@WXEntryActivity)
                        return@response
                    }
                    // The body is JSON with retVal as a string: "1" means success, and any other
                    // value comes with errMsg.
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    when (retVal) {
                        "1" -> {
                            // resultMsg is itself a JSON string, so it is parsed a second time to
                            // read id and token.
                            val resultMsg = Json(String(response.data)).obj().getString("resultMsg")

                            val id = Json(resultMsg).obj().getString("id")
                            val token = Json(resultMsg).obj().getString("token")

                            handleAfterWxLoginSuccess(id, token, "")
                        }
                        else -> {
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            // Takes the method name at index 2 of the current thread's stack and
                            // prefixes it to the message, giving "name:errMsg".
                            val fname = Thread.currentThread().stackTrace[2].methodName
                            val errInfo = fname + ":" + errMsg
                            GlobalValues.handleErrMsg(retVal, errInfo, this@WXEntryActivity)
                        }
                    }
                }
        } catch (e: Exception) {
            val errMsg = e.message
        }
    }

    // 取得网关ID并保存
    fun getGwIDAndSave() {
        // Reads the id and token from GlobalValues, so it must run after handleAfterWxLoginSuccess
        // has set them.
        try {
            Fuel.post("http://api.example/mobile.ashx").body(
                "operationCode=GetGwInfo&userId="
                        + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                        + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
            )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this@WXEntryActivity)
                        return@response
                    }
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    when (retVal) {
                        "1" -> {
                            // This uses the same envelope as the login call, but here resultMsg
                            // holds a JSON array of gateway records.
                            val resultMsg = JSONObject(String(response.data)).getString("resultMsg")
                            val array = JSON.parseArray(resultMsg)
                            if (array != null && array.size > 0) {
                                // Each record overwrites both GlobalValues fields, so with two
                                // records only the second record's ids remain; a null or empty
                                // array leaves them unchanged.
                                for (i in 0 until array.size) {
                                    val record = array.get(i).toString()
                                    val `object` = JSONObject(record)
                                    GlobalValues.gwIdFromServer = `object`.getString("gwServerId")
                                    GlobalValues.gwIdFromHardware = `object`.getString("gwHardwareId")
                                }
                            }

                            // 保存“硬件ID信息”。虽然目前内存中会有保存
                            val setting = getSharedPreferences("loginToken", 0)
                            // Only the hardware id is persisted. If the array was empty, whatever
                            // GlobalValues already held is written, and commit writes
                            // synchronously.
                            val editor = setting.edit()
                            editor.putString("gwIdFromHardware", GlobalValues.gwIdFromHardware)
                            editor.commit()
                        }
                        else -> {
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            val fname = Thread.currentThread().stackTrace[2].methodName
                            val errInfo = fname + ":" + errMsg
                            GlobalValues.handleErrMsg(retVal, errInfo, this@WXEntryActivity)
                        }
                    }
                }
        } catch (e: Exception) {
            val errMsg = e.message
        }
    }

    // 成功登录后要做的共同事务
    fun handleAfterWxLoginSuccess(id: String, token: String, noticeSwitch: String) {
        // getGwIDAndSave reads the session from these globals, so they must be set before it is
        // called.
        GlobalValues.userLoginId = id
        GlobalValues.userLoginToken = token
        GlobalValues.bHasLogined = true
        GlobalValues.isFirstUserLogin = "1"

        //写入到各种缓存里去
        val setting = getSharedPreferences("loginToken", 0)
        // Mode 0 is private. This is the same "loginToken" file that sendPushId and getGwIDAndSave
        // write to.
        val editor = setting.edit()
        editor.putString("userId", id)
        editor.putString("userToken", token)
        editor.putString("isFirstUserLogin", GlobalValues.isFirstUserLogin)
        editor.commit()
        sendPushId()

        // 保存网关信息。
        getGwIDAndSave()
        // getGwIDAndSave's request is still pending at this point, so the fragments are told to
        // refresh before the gateway ids are stored.
        sendUpdateMsg()
        // Returns the current intent with RESULT_OK to whichever caller started this activity for
        // a result.
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Registers the push client id and type with the server and records the outcome in
     * "loginToken" as isPushIdOK "1" or "0". Either callback finishes the activity, which is what
     * closes it after an auth login.
     */
    private fun sendPushId() {
        val setPushFactionParam = SetPushFactionParam()
        setPushFactionParam.clientid = PushUtils.registerId
        setPushFactionParam.faction = PushUtils.registerType
        HttpRequest.httpGet(this, setPushFactionParam, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                Log.e(TAG, response)
                val setting = getSharedPreferences("loginToken", 0)
                val editor = setting.edit()
                editor.putString("isPushIdOK", "1")
                editor.commit()
                finish()
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.e(TAG, errorMessage)
                val setting = getSharedPreferences("loginToken", 0)
                val editor = setting.edit()
                editor.putString("isPushIdOK", "0")
                editor.commit()
                finish()
            }
        })
    }

    // 更新各个界面状态
    private fun sendUpdateMsg() {
        // 更新首页界面
        val homeMessage = Message()
        // Code 1 is sent to all three fragment handlers; each handler is null-checked, so a
        // fragment with no handler simply gets no message.
        homeMessage.what = 1
        HomeFragment.mHomeMsgHandler?.sendMessage(homeMessage)

        // 更新我的植物界面
        val dashboardMessage = Message()
        dashboardMessage.what = 1
        DashboardFragment.mDashboardMsgHandler?.sendMessage(dashboardMessage)

        // Each handler gets a fresh Message, because one Message object cannot be queued on two
        // handlers at once.
        val profileMessage = Message()
        profileMessage.what = 1
        ProfileFragment.mProfileMsgHandler?.sendMessage(profileMessage)
    }

    /**
     * Only ERR_OK does any work; every other code, including denied, cancelled and unsupported,
     * just closes the activity.
     */
    override fun onResp(resp: BaseResp) {
        Log.i(TAG, "enter inot onResp(), and type = " + resp.type + ", errCode=" + resp.errCode)
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> try {
                if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) { // 授权登录
                    // The COMMAND_SENDAUTH type check is what makes this cast valid; the code it
                    // yields is what getWxIdAndToken sends to the server.
                    val sendAuthResp = resp as SendAuth.Resp
                    wxRespCode = sendAuthResp.code
                    Log.i(TAG, "\n\ncode = $wxRespCode")
                    Log.i(TAG, "errCode = " + resp.errCode)
                    // There is no finish here: after a successful login, the activity is closed
                    // from sendPushId's callbacks.
                    getWxIdAndToken()
                } else {
                    Log.i(
                        TAG,
                        "handleAfterWxLoginSuccess: GlobalValues.gQuestId=" + GlobalValues.gQuestId
                    )
                    // For any other successful response, the share events are posted only when
                    // gQuestId is empty or "4"; in every case the activity then closes.
                    if (GlobalValues.gQuestId.isEmpty() || GlobalValues.gQuestId == "4") {
                        // post一个事件到各个界面，让他们自己做后续处理
                        post(PlantNoteShareEvent())
                        post(PlantNoteShare2Event())
                    }
                    finish()
                }
            } catch (e: Exception) {
                // A failed cast or any other error in this branch closes the activity.
                e.printStackTrace()
                finish()
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED,
            BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_UNSUPPORT -> finish()
            else -> finish()
        }
    }

    companion object {
        private const val WEIXIN_ACCESS_TOKEN_KEY = "wx_access_token_key"
        private const val WEIXIN_REFRESH_TOKEN_KEY = "wx_refresh_token_key"
        private const val WEIXIN_OPENID_KEY = "wx_openid_key"
        private const val TIMELINE_SUPPORTED_VERSION = 553779201 //'0x21020001'
    }
}
