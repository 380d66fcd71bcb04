/*
 * Checks how parameter objects become a form-encoded request body, and how HttpRequest.httpGet
 * reports the stub server's reply to a ResponseCallBack. Reply records whichever callback fires,
 * and call builds a fresh MainActivity as the context and waits until one callback has run. The
 * tests cover the body with and without stored login values, a success, a refused session and an
 * unknown operation.
 */
package com.example.bottomnavigation

import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ParameterUtils
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.AddUserAddressParam
import com.example.bottomnavigation.param.GetUserInfoParam
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.BackendServer

/** The request body the Param classes make, and how HttpRequest hands on the server's reply. */
@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = AppRun.startServer()
    }

    @After
    fun tearDown() = AppRun.stop(server)

    @Test
    fun bodyHasEveryFieldEncodedThenTheLogin() {
        val param = AddUserAddressParam()
        param.name = "张 三"
        param.address = "a&b=c"
        // Values are URL-encoded, with spaces as + and & and = escaped. Fields left unset still
        // leave their & separators, hence the run of them before address.
        assertEquals("operationCode=AddUserAddress&name=%E5%BC%A0+%E4%B8%89&&&&&address=a%26b%3Dc",
            ParameterUtils.parameterToStringBody(param))

        // Once a login is stored, userId and userToken follow the fields, encoded the same way.
        // The finally block clears them so later tests are not signed in.
        GlobalValues.userLoginId = "7"
        GlobalValues.userLoginToken = "t 1"
        try {
            assertTrue(ParameterUtils.parameterToStringBody(param).endsWith("&address=a%26b%3Dc&userId=7&userToken=t+1"))
        } finally {
            GlobalValues.userLoginId = ""
            GlobalValues.userLoginToken = ""
        }
    }

    private class Reply : ResponseCallBack {
        var success: String? = null
        var failCode: Int? = null
        var failMessage: String? = null
        override fun onSuccess(response: String) { success = response }
        override fun onFail(code: Int, errorMessage: String) { failCode = code; failMessage = errorMessage }
        /**
         * True once either callback has run.
         */
        val done get() = success != null || failCode != null
    }

    private fun call(param: BaseParameter): Reply {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val reply = Reply()
        HttpRequest.httpGet(activity, param, reply)
        AppRun.waitUntil { reply.done }
        return reply
    }

    @Test
    fun successHandsOnResultMsg() {
        AppRun.signIn(server)
        val reply = call(GetUserInfoParam())
        assertEquals("阿花", JSONObject(reply.success!!).getString("userName"))
        assertEquals("GetUserInfo", server.last("GetUserInfo")!!.get("operationCode"))
    }

    @Test
    fun anotherRetValIsAFailWithErrMsg() {
        val reply = call(GetUserInfoParam())
        // Without a sign-in the server refuses the call, and onFail gets code 2 with the
        // expired-login message.
        assertEquals(2, reply.failCode)
        assertEquals(stubserver.Data.LOGIN_EXPIRED, reply.failMessage)
    }

    @Test
    fun aStatusOtherThan200IsAFail() {
        val reply = call(object : BaseParameter() {
            override fun getApiName() = "NoSuchOperation"
        })
        // An unknown operation comes back with HTTP status 404, which reaches onFail as that code.
        assertEquals(404, reply.failCode)
    }
}
