/*
 * Sends a parameter object as a form-encoded POST body and routes the reply to a ResponseCallBack.
 * The activity is held softly, and the reply is ignored once the activity is gone, finishing or
 * destroyed, so no callback fires in those cases. A non-200 status, a body without a readable
 * retVal, or a retVal other than "1" goes to onFail; otherwise onSuccess receives resultMsg.
 */
package com.example.bottomnavigation.httpUtils

import android.app.Activity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.SoftReference

class HttpRequest {
    companion object {
        fun httpGet(activity: Activity, param: BaseParameter, responseCallBack: ResponseCallBack) {
            // A soft reference lets the activity be collected while the request is still in
            // flight.
            val activitySoftReference = SoftReference<Activity>(activity)

            try {
                Fuel.post("https://app.example/mobile.ashx").body(ParameterUtils.parameterToStringBody(param)).response{_, resp, result ->
                    if (activitySoftReference.get() == null) {
                        return@response
                    }

                    if (activitySoftReference.get()!!.isFinishing) {
                        return@response
                    }

                    if (activitySoftReference.get()!!.isDestroyed) {
                        return@response
                    }

                    if (resp.statusCode != 200) {
                        responseCallBack.onFail(resp.statusCode, String(resp.data))
                        return@response
                    }

                    // The reply must be JSON holding a string retVal; "1" means success, and any
                    // other value is passed to onFail as the code.
                    // A body that is not such JSON is reported to onFail with the status and raw body.
                    val retVal = try {
                        Json(String(resp.data)).obj().getString("retVal")
                    } catch (e: JSONException) {
                        responseCallBack.onFail(resp.statusCode, String(resp.data))
                        return@response
                    }
                    val jsonObj = JSONObject(String(resp.data))


                    // The failure code is retVal parsed as an Int; for example, retVal "3" calls
                    // onFail(3, errMsg).
                    if (retVal != "1"){
                        //处理失败
                        responseCallBack.onFail(retVal.toInt(), jsonObj.optString("errMsg"))
                    }else{
                        //处理成功
                        responseCallBack.onSuccess(jsonObj.optString("resultMsg"))
                    }
                }

            }catch (e : Exception) {
                // Reached for errors while building the body or starting the request; the response
                // lambda runs later, outside this try.
                e.printStackTrace()
            }

        }
    }
}
