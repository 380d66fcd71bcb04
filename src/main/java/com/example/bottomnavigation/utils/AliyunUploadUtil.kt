/*
 * Fetches temporary storage credentials from the server and builds or refreshes one shared OSS
 * client with them. getAliyunToken parses the response into AliTokenBean and stores its three
 * values in GlobalValues. initOSSClient wraps such a key id, secret and token in an STS credential
 * provider. Only the first initOSSClient call constructs the client; later calls keep that client
 * and only swap its credentials.
 */
package com.example.bottomnavigation.utils

import com.example.bottomnavigation.function.main.MainApplication
import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.example.bottomnavigation.bean.AliTokenBean
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetAliyunTokenParam
import com.google.gson.Gson

object AliyunUploadUtil {

    /**
     * Set on the first initOSSClient call and shared by all later calls; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var ossClient: OSSClient

    fun initOSSClient(context: Context, keyId: String, secretId: String, token: String): OSSClient {
        val credentialProvider: OSSCredentialProvider = OSSStsTokenCredentialProvider(
            keyId, secretId, token
        )

        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时，15秒
        conf.socketTimeout = 15 * 1000 // socket超时，15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数，5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数，2次
        OSSLog.enableLog()

        // Once built, the client keeps the endpoint and configuration from its first call, and the
        // conf created above is used only when the client is constructed here.
        if (::ossClient.isInitialized) {
            ossClient.updateCredentialProvider(credentialProvider)
        } else {
            ossClient = OSSClient(
                context.applicationContext,
                MainApplication.ossEndpoint("https://oss-cn-hangzhou.aliyuncs.com"),
                credentialProvider,
                conf
            )
        }

        return ossClient
    }

    fun getAliyunToken(activity: Activity) {
        val param = GetAliyunTokenParam()
        param.deviceId = GlobalValues.gwIdFromHardware
        HttpRequest.httpGet(activity, param, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                // A null bean, which Gson returns for an empty response, leaves the stored
                // credentials unchanged; a failed request only shows a toast.
                val bean = Gson().fromJson(response, AliTokenBean::class.java)
                if (bean != null) {
                    GlobalValues.accessKeyId = bean.AccessKeyId!!
                    GlobalValues.accessSecret = bean.AccessKeySecret!!
                    GlobalValues.accessToken = bean.SecurityToken!!
                }
            }

            override fun onFail(code: Int, errorMessage: String) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()

            }
        })
    }
}
