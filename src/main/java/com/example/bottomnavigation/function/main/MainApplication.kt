/*
 * Sets up process-wide state at start-up, in order: the instance for getInstance, an optional
 * server redirect for Fuel requests, the saved login in GlobalValues, then push and share setup.
 * The login globals and the redirect are in place before any screen makes a request.
 */
package com.example.bottomnavigation.function.main

import android.app.Application
import android.content.Context
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.wxapi.WXShareHelper
import com.example.pushmodule.PushUtils
import com.github.kittinunf.fuel.core.FuelManager
import java.net.URL

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        pointAtServer(System.getProperty(SERVER_SETTING))
        restoreLogin()
        PushUtils.init(this)
        WXShareHelper.getInstance.init(this, GlobalValues.APPID)
    }

    /**
     * The setting "server" (a JVM system property, e.g. http://127.0.0.1:8080) sends every backend
     * call to that server, whatever host the call names; unset, the calls go where the code says.
     */
    private fun pointAtServer(server: String?) {
        // pointed keeps the interceptor from being added twice in one process, because
        // FuelManager.instance is shared.
        if (server.isNullOrEmpty() || pointed) return
        pointed = true
        val base = URL(server)
        serverBase = base
        FuelManager.instance.addRequestInterceptor { next ->
            { request ->
                val url = request.url
                // Only the protocol, host and port change: url.file keeps the path and query, so a
                // call to /mobile.ashx?x=1 goes to the same path and query on the set server.
                request.url = URL(base.protocol, base.host, base.port, url.file)
                next(request)
            }
        }
    }

    /** The login saved in the "loginToken" preferences holds until the user logs out. */
    private fun restoreLogin() {
        val sp = getSharedPreferences("loginToken", Context.MODE_PRIVATE)
        GlobalValues.userLoginId = sp.getString("userId", "") ?: ""
        GlobalValues.userLoginToken = sp.getString("userToken", "") ?: ""
        GlobalValues.gwIdFromHardware = sp.getString("gwIdFromHardware", "") ?: ""
        GlobalValues.isFirstUserLogin = sp.getString("isFirstUserLogin", "") ?: ""
        // A user counts as logged in only when both the id and the token are non-empty; a missing
        // key reads as "".
        GlobalValues.bHasLogined = GlobalValues.userLoginId.isNotEmpty() && GlobalValues.userLoginToken.isNotEmpty()
    }

    companion object {
        const val SERVER_SETTING = "server"
        /**
         * Set first thing in onCreate; calling getInstance before that fails, because the lateinit
         * property is still unset.
         */
        private lateinit var instance: MainApplication
        private var pointed = false
        /**
         * Set only by pointAtServer; while it is null, ossEndpoint returns its argument unchanged.
         */
        private var serverBase: URL? = null

        /**
         * The storage (Aliyun OSS) endpoint uploads go to: the setting "server" when set, by name
         * (localhost for 127.0.0.1): the OSS client sends to a named host as the storage's own
         * domain (PUT /<key>), while to an IP address it needs more settings.
         */
        @JvmStatic
        fun ossEndpoint(endpoint: String): String = serverBase?.let {
            "${it.protocol}://${if (it.host == "127.0.0.1") "localhost" else it.host}:${it.port}"
        } ?: endpoint

        @JvmStatic
        fun getInstance(): MainApplication = instance
    }
}
