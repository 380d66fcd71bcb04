/*
 * Runs the account screens under Robolectric against a BackendServer started fresh for each test.
 * The tests drive the screens by clicks and typed text and check toasts, started screens, saved
 * preferences, GlobalValues and the server's own records. Each test moves from screen to screen by
 * opening the intent the last screen started. It waits with AppRun.waitUntil wherever an answer
 * comes from the server rather than from a local check. tearDown stops the server once its
 * requests are answered and clears the signed-in and push state, so no test starts with another
 * test's user.
 */
package com.example.bottomnavigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.widget.TextView
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.loginregister.ChooseLoginModeActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.function.loginregister.RegAgreement
import com.example.bottomnavigation.function.loginregister.RegByMobileActivity
import com.example.bottomnavigation.function.loginregister.UserProtocol
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.function.main.MainApplication
import com.example.bottomnavigation.function.profile.BindingUserInfoActivity
import com.example.bottomnavigation.function.profile.Logoff1Activity
import com.example.bottomnavigation.function.profile.Logoff2Activity
import com.example.bottomnavigation.function.profile.ProfileSettingActivity
import com.example.bottomnavigation.wxapi.WXEntryActivity
import com.example.pushmodule.BroadCastUtils
import com.example.pushmodule.PushUtils
import com.example.pushmodule.Receiver.XiaoMiPushReceiver
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer

/** Account: register, log in (mobile, WeChat), reset the password, stay signed in, push, cancel. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Started before each test and stopped after it, so seeded users and issued codes never carry
     * over.
     */
    private lateinit var server: BackendServer
    /**
     * Robolectric's application for the running test, read again on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppRun.startServer()
    }

    @After
    fun tearDown() {
        // Stopping comes first because it waits out requests in flight, so no late answer lands
        // after the state below is cleared.
        AppRun.stop(server)
        AppRun.signOut()
        // PushUtils keeps its registration in static fields that restart() fills; clearing them
        // keeps one test's registration out of the next.
        PushUtils.registerId = ""
        PushUtils.registerType = -1
    }

    /**
     * Sets the whole text at once rather than through key events.
     */
    private fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)

    /**
     * The name in the me tab's header, which reads 登录 / 注册 while nobody is signed in.
     */
    private fun MainActivity.userName() = v<TextView>(R.id.tv_user_name).text.toString()

    /** Logs in on the login screen with that phone and password; the screen closes on success. */
    private fun logIn(login: LoginByMobileActivity, phone: String, password: String) {
        login.type(R.id.edit_phone_num, phone)
        login.type(R.id.edit_password, password)
        login.click(R.id.btn_login)
        // The login answer comes back on a Fuel thread, so the test idles the main looper until
        // the screen has closed.
        AppRun.waitUntil { login.isFinishing }
    }

    @Test
    fun logInByMobileFromTheMeTabThroughTheModePicker() {
        // Seeds the user on the server only; the app itself starts signed out.
        server.data.addUser("13800000001", "secret1", "阿花")
        val main = AppRun.meTab()
        assertEquals("登录 / 注册", main.userName())

        // While signed out, the header opens the login-mode picker.
        main.click(R.id.line_profile_header)
        val picker: ChooseLoginModeActivity = main.next()
        // The picker checks locally, so each refusal's toast is there right after the click, with
        // no wait.
        picker.click(R.id.btn_login_mode_phone_or_wx)
        assertEquals("请先选择登录模式", toast())
        picker.click(R.id.img_login_phone)
        picker.click(R.id.btn_login_mode_phone_or_wx)
        assertEquals("请勾选同意协议", toast())
        picker.click(R.id.login_mode_checkbox)
        picker.click(R.id.btn_login_mode_phone_or_wx)

        // Phone mode with the agreement ticked leads to the mobile login screen.
        val login: LoginByMobileActivity = picker.next()
        // A malformed number is refused at once, as the toast checked without waiting shows.
        login.type(R.id.edit_phone_num, "12345")
        login.click(R.id.btn_login)
        assertEquals("输入号码格式错误", toast())
        login.type(R.id.edit_phone_num, "13800000001")
        login.type(R.id.edit_password, "wrong")
        login.click(R.id.btn_login)
        // A wrong password is refused by the server, so its toast comes only after the round trip.
        AppRun.waitUntil { toast() == "手机号或密码错误" }
        assertFalse(GlobalValues.bHasLogined)

        logIn(login, "13800000001", "secret1")
        val user = server.data.userByPhone("13800000001")
        // The app saved the token the server issued for this login, under userToken in the
        // loginToken preferences.
        assertEquals(user.token, app.getSharedPreferences("loginToken", Context.MODE_PRIVATE).getString("userToken", ""))
        // The me tab stayed alive under the login screens and shows the signed-in name without
        // being reopened.
        AppRun.waitUntil { main.userName() == "阿花" }
    }

    @Test
    fun registerWithTheSmsCodeThenLogIn() {
        // Opened directly, without the splash or the main screen.
        val login: LoginByMobileActivity = AppRun.open(Intent(app, LoginByMobileActivity::class.java))
        login.click(R.id.text_reg)
        val reg: RegByMobileActivity = login.next()
        reg.type(R.id.reg_edit_phone_num, "13900000002")
        // Asks the server to send a code to the number typed in.
        reg.click(R.id.btn_get_valid_num)
        AppRun.waitUntil { toast() == "验证码获取成功" }
        // The code button stays disabled once a code has been sent.
        assertFalse(reg.v<Button>(R.id.btn_get_valid_num).isEnabled)
        // The server's record of the code it sent, read back so the test can type it.
        val code = server.account.lastCode("13900000002")!!

        // The password goes into edit_confirm_psw, and the later login with it succeeds.
        reg.type(R.id.edit_confirm_psw, "pw123456")
        // Without the agreement ticked, creation is refused locally.
        reg.click(R.id.btn_create_account)
        assertEquals("请选择同意", toast())
        reg.click(R.id.checkbox)
        // The empty code still reaches the server, which refuses it; the request count below
        // includes it.
        reg.type(R.id.edit_check_code, "")
        reg.click(R.id.btn_create_account)
        AppRun.waitUntil { toast() == "验证码错误" }
        // A code sure to differ from the real one: 000000, or 111111 when the server sent 000000.
        reg.type(R.id.edit_check_code, if (code == "000000") "111111" else "000000")
        reg.click(R.id.btn_create_account)
        // The toast already reads 验证码错误 from the empty code, so the count of UserPhoneReg requests
        // is what shows that this second attempt reached the server.
        AppRun.waitUntil { server.requests.count { it.get("operationCode") == "UserPhoneReg" } == 2 }
        AppRun.waitUntil { toast() == "验证码错误" }
        // Neither wrong code created the user.
        assertNull(server.data.userByPhone("13900000002"))

        reg.type(R.id.edit_check_code, code)
        reg.click(R.id.btn_create_account)
        // showedToast looks at every toast shown, not only the latest, so a later toast cannot
        // hide the success.
        AppRun.waitUntil { reg.isFinishing && ShadowToast.showedToast("注册成功") }
        // Registration hands back to a login screen with the new number filled in.
        val back: LoginByMobileActivity = reg.next()
        assertEquals("13900000002", back.v<EditText>(R.id.edit_phone_num).text.toString())
        logIn(back, "13900000002", "pw123456")
        // The session belongs to the user that registration created on the server.
        assertEquals(server.data.userByPhone("13900000002").id, GlobalValues.userLoginId)

        // a number can be registered once only
        val reg2: RegByMobileActivity = AppRun.open(Intent(app, RegByMobileActivity::class.java))
        reg2.type(R.id.reg_edit_phone_num, "13900000002")
        // The refusal comes as the answer to the request for a code.
        reg2.click(R.id.btn_get_valid_num)
        AppRun.waitUntil { toast() == "该手机号已注册" }
    }

    @Test
    fun agreementsOpenFromRegistration() {
        val reg: RegByMobileActivity = AppRun.open(Intent(app, RegByMobileActivity::class.java))
        // The first agreement link starts UserProtocol, which the title and the opening text
        // identify.
        reg.click(R.id.tv_user_protocol_1)
        val protocol: UserProtocol = reg.next()
        assertEquals("青禾用户协议", protocol.title)
        // texts gathers every visible text on the screen, so the check does not depend on which
        // view holds the body.
        assertTrue(AppRun.texts(protocol).any { it.startsWith("欢迎使用") })
        // next takes the oldest start not yet taken, which here is the privacy screen from the
        // second link.
        reg.click(R.id.tv_user_protocol_2)
        val privacy: RegAgreement = reg.next()
        assertEquals("青禾隐私政策", privacy.title)
    }

    @Test
    fun resetAForgottenPasswordBySmsCode() {
        // The seeded user object is the server's own, so its password field shows what the server
        // holds now.
        val user = server.data.addUser("13800000003", "old", "阿草")
        val login: LoginByMobileActivity = AppRun.open(Intent(app, LoginByMobileActivity::class.java))
        // The link switches the same activity into reset mode instead of starting a screen, as the
        // title on login shows.
        login.click(R.id.tv_get_back_pwd)
        assertEquals("忘记密码", login.title)
        // back leaves the reset for the login, its password masked again, as after the reset below
        login.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("登录", login.v<Button>(R.id.btn_login).text.toString())
        assertTrue(login.v<EditText>(R.id.edit_password).transformationMethod is PasswordTransformationMethod)
        // Back into reset mode for the real attempt.
        login.click(R.id.tv_get_back_pwd)
        // The server refuses an unregistered number, and the code button stays enabled for another
        // try.
        login.type(R.id.edit_phone_num, "13800000009")
        login.click(R.id.btn_get_check_code)
        AppRun.waitUntil { toast() == "该手机号未注册" }
        assertTrue(login.v<Button>(R.id.btn_get_check_code).isEnabled)

        login.type(R.id.edit_phone_num, "13800000003")
        login.click(R.id.btn_get_check_code)
        // Waits for the server to record a code, since no toast is checked this time.
        AppRun.waitUntil { server.account.lastCode("13800000003") != null }
        // In reset mode the password field takes the SMS code and the confirm field takes the new
        // password; this first code is wrong.
        login.type(R.id.edit_password, "999999x")
        login.type(R.id.edit_confirm_psw, "new1")
        login.click(R.id.btn_login)
        // Waits for the update request to reach the server, then checks that the wrong code left
        // the password unchanged.
        AppRun.waitUntil { server.last("UserUpdatePsw") != null }
        assertEquals("old", user.password)

        // The code the server actually sent.
        login.type(R.id.edit_password, server.account.lastCode("13800000003")!!)
        login.click(R.id.btn_login)
        AppRun.waitUntil { toast() == "密码更新成功" }
        assertEquals("new1", user.password)
        assertEquals("登录", login.v<Button>(R.id.btn_login).text.toString())
        assertTrue(login.v<EditText>(R.id.edit_password).transformationMethod is PasswordTransformationMethod)
        // The new password now works for logging in.
        logIn(login, "13800000003", "new1")
        assertTrue(GlobalValues.bHasLogined)
    }

    /** The WeChat app, signed as the SDK checks, answers the login request with a code. */
    private fun installWeChat() {
        // The signature the SDK checks is read from its own private field by reflection, so the
        // package installed below passes that check.
        val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        field.isAccessible = true
        // Robolectric's package manager then reports WeChat as installed under its package name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(field.get(null) as String))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    /**
     * errCode 0 is the SDK's success code; the response carries the code the server issued.
     */
    private fun weChatAnswers(code: String): Intent =
        AppRun.weChatAnswers(SendAuth.Resp().apply { this.code = code; state = "app_wechat"; errCode = 0 })

    @Test
    fun logInWithWeChat() {
        val login: LoginByMobileActivity = AppRun.open(Intent(app, LoginByMobileActivity::class.java))
        // Without WeChat installed, the app refuses at once.
        login.click(R.id.iv_login_by_wechat)
        assertEquals("您还未安装微信客户端！", toast())

        installWeChat()
        login.click(R.id.iv_login_by_wechat)
        // With WeChat present, the login screen starts it and closes itself.
        assertTrue(login.isFinishing)
        assertEquals("com.tencent.mm", shadowOf(login).nextStartedActivity.component!!.packageName)

        // The server issues a code for that openid, and the code comes back as WeChat's answer
        // through WXEntryActivity.
        val entry: WXEntryActivity = AppRun.open(weChatAnswers(server.account.weChatCode("wx-openid-7")))
        AppRun.waitUntil { entry.isFinishing && GlobalValues.bHasLogined }
        val user = server.data.userById(GlobalValues.userLoginId)
        // A first WeChat login creates a user named after the openid.
        assertEquals("微信用户wx-openid-7", user.name)
        // A SetPushFaction request to the server follows the login.
        AppRun.waitUntil { server.last("SetPushFaction") != null }
        AppRun.settle() // the screens reloaded for this session are answered before it is replaced

        // the same WeChat account is the same user; a code works once only
        GlobalValues.bHasLogined = false
        val code = server.account.weChatCode("wx-openid-7")
        AppRun.open<WXEntryActivity>(weChatAnswers(code))
        AppRun.waitUntil { GlobalValues.bHasLogined }
        assertEquals(user.id, GlobalValues.userLoginId)
        GlobalValues.bHasLogined = false
        // The same code again: the server already accepted it once.
        AppRun.open<WXEntryActivity>(weChatAnswers(code))
        // The request count shows that the reused code reached the server, since no toast is
        // checked.
        AppRun.waitUntil { server.requests.count { it.get("operationCode") == "WeiXinLogin" } == 3 }
        assertFalse(GlobalValues.bHasLogined)
    }

    /** What a new process does: the app object starts again over the saved preferences. */
    private fun restart() {
        // Clears only the globals held in memory, while the saved preferences stay, as they would
        // across processes.
        AppRun.signOut()
        (app as MainApplication).onCreate()
    }

    @Test
    fun staySignedInUntilTheServerRefusesTheToken() {
        val user = server.data.addUser("13800000004", "secret4", "阿木")
        // Logging in through the screen saves the token, which AppRun.signIn would not do.
        logIn(AppRun.open(Intent(app, LoginByMobileActivity::class.java)), "13800000004", "secret4")

        restart()
        // onCreate alone restores the session from the saved token.
        assertTrue(GlobalValues.bHasLogined)
        val main = AppRun.meTab()
        AppRun.waitUntil { main.userName() == "阿木" }

        // A new login for the same user makes the server refuse the token the app saved.
        server.data.login(user) // logged in on another device
        restart()
        val again = AppRun.meTab()
        AppRun.waitUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog } } // the guide may show too
        val dialog = ShadowDialog.getShownDialogs().last { it is AlertDialog } as AlertDialog
        // The dialog's visible texts include the other-device message from the string resources.
        assertTrue(AppRun.texts(dialog.window!!.decorView).contains(app.getString(R.string.user_login_other_device)))
        // The refused token has signed the app out.
        assertFalse(GlobalValues.bHasLogined)
        AppRun.waitUntil { again.userName() == "登录 / 注册" }
        // The dialog's positive button leads to the mobile login screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var next: Intent? = null
        // Polls, since the start may be posted to the looper rather than done inside the click.
        AppRun.waitUntil { next = shadowOf(again).nextStartedActivity; next != null }
        assertEquals(LoginByMobileActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun pushRegistrationReachesTheServerAtLogin() {
        // With this brand set, restart registers for push with type 1 and gets a non-empty id.
        ShadowBuild.setBrand("Xiaomi")
        restart()
        assertEquals(1, PushUtils.registerType)
        val regId = PushUtils.registerId
        assertTrue(regId.isNotEmpty())

        val user = server.data.addUser("13800000005", "secret5", "阿叶")
        logIn(AppRun.open(Intent(app, LoginByMobileActivity::class.java)), "13800000005", "secret5")
        // At login the app sends the type and the registration id, which the server keeps for the
        // user.
        assertEquals(listOf("1", regId), server.account.pushTargets[user.id]!!.toList())

        // a tapped notification is handed on to the app as a broadcast
        XiaoMiPushReceiver().onReceive(app, Intent().putExtra("message", MiPushMessage().apply { content = "浇水提醒" })
            .putExtra("clicked", true))
        // Robolectric records sent broadcasts, and the last one is the receiver's.
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals(BroadCastUtils.BROADCAST_TAG, sent.action)
        assertEquals("浇水提醒", sent.getStringExtra(BroadCastUtils.BORADCAST_EXTRA))
    }

    @Test
    fun cancelTheAccountFromTheSafetyCentre() {
        // Signs in through the globals only, without the login screens.
        val user = AppRun.signIn(server)
        // The settings row on the me tab opens ProfileSettingActivity.
        val setting: ProfileSettingActivity = AppRun.meTab().also { it.click(R.id.line_setting) }.next()
        // the binding and switch-account rows are off in the code
        assertFalse(setting.v<View>(R.id.line_binding_info).isEnabled || setting.v<View>(R.id.tv_change_user_login).isEnabled)
        setting.click(R.id.line_safe_center)
        val safety: Logoff1Activity = setting.next()
        assertEquals("安全中心", safety.title)
        safety.click(R.id.line_log_off)
        val confirm: Logoff2Activity = safety.next()
        // Confirming asks the server to delete the account, and the screen closes once the answer
        // arrives.
        confirm.click(R.id.btn_OK)
        AppRun.waitUntil { confirm.isFinishing }
        assertEquals("注销成功", toast())
        // The safety centre closes along with the confirm screen.
        assertTrue(safety.isFinishing)
        assertEquals(LoginByMobileActivity::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
        // The server has deleted the user.
        assertNull(server.data.userById(user.id))

        // binding rows, as far as the code goes
        val binding: BindingUserInfoActivity = AppRun.open(Intent(app, BindingUserInfoActivity::class.java))
        // The phone row answers only with a toast.
        binding.click(R.id.line_phone_num)
        assertEquals("需要调试绑定手机号码", toast())
    }
}
