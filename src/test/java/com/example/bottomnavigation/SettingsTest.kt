/*
 * Exercises the me tab's settings and help screens against the test backend, mostly through
 * ProfileSettingActivity and HelpFeedBackAct. main keeps the ActivityController, so a test can
 * pause and resume the main screen as if returning to it. setUp only starts the server; each test
 * signs in itself when it needs a user, so several run logged out. tearDown stops the server,
 * signs out and resets the static GlobalValues flags the tests change, which would otherwise carry
 * into the next test. SettingsOps seeds and reads the server's feedback, replies and published
 * versions.
 */
package com.example.bottomnavigation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.dialog.GuideDialog
import com.example.bottomnavigation.function.loginregister.ChooseLoginModeActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.function.profile.CheckVersionUpgradeActivity
import com.example.bottomnavigation.function.profile.FeedbackHistoryAct
import com.example.bottomnavigation.function.profile.FeedbackHistoryDetailAct
import com.example.bottomnavigation.function.profile.HelpFeedBackAct
import com.example.bottomnavigation.function.profile.ProblemDetailAct
import com.example.bottomnavigation.function.profile.ProfileFeedbackActivity
import com.example.bottomnavigation.function.profile.ProfileSettingActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.BackendServer
import stubserver.SettingsOps
import java.io.File
import java.net.URL

/** Settings and help: log out, push switch, cache, update check, about, FAQ, feedback and its history, the guide. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var server: BackendServer
    private lateinit var settings: SettingsOps
    /**
     * Set only by meTab, so backToMain and guides need meTab to have run first.
     */
    private lateinit var main: ActivityController<MainActivity>
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppRun.startServer()
        settings = SettingsOps.of(server)
    }

    @After
    fun tearDown() {
        AppRun.stop(server)
        AppRun.signOut()
        GlobalValues.bIsExitOperation = false
        GlobalValues.isFirstUserLogin = ""
        GlobalValues.bNoticeSwitch = "1"
        GlobalValues.UserInfo = null
    }

    private fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)
    private fun MainActivity.tab(id: Int) { v<BottomNavigationView>(R.id.navigation).selectedItemId = id }
    private fun MainActivity.selectedTab() = v<BottomNavigationView>(R.id.navigation).selectedItemId

    /** The app from its start, on the me tab (the user's info loaded when signed in). */
    private fun meTab(): MainActivity {
        AppRun.startApp()
        // As with the double start in PublishTest, the second startApp gives the MainActivity
        // intent; setup() takes it through create, start and resume.
        main = Robolectric.buildActivity(MainActivity::class.java, AppRun.startApp()).setup()
        main.get().tab(R.id.navigation_profile)
        // Signed in, the me tab loads the user into GlobalValues.UserInfo, and waiting keeps tests
        // from reading the header before it fills; signed out, nothing would arrive, so there is
        // no wait.
        if (GlobalValues.bHasLogined) AppRun.waitUntil { GlobalValues.UserInfo != null }
        return main.get()
    }

    /** Back on the me tab from another screen. */
    private fun backToMain() = main.pause().resume()

    private fun <T : Activity> Activity.open(row: Int): T {
        click(row)
        return next()
    }

    private fun list(activity: Activity, id: Int): RecyclerView =
        activity.v<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1000, 5000) }

    /**
     * Gives -1 while no adapter is set, so waits comparing counts don't throw before the list is
     * built.
     */
    private fun rows(activity: Activity, id: Int) = list(activity, id).adapter?.itemCount ?: -1

    private fun dialogButton(text: String) =
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(text).first { it is Button || it is TextView }

    /**
     * A different overload from View's own three-argument findViewsWithText, so it calls that one
     * and returns the filled list.
     */
    private fun View.findViewsWithText(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    /**
     * GuideDialog fragments live in the child fragment managers of main's fragments, so this
     * flattens one level down; an empty list means no guide is open.
     */
    private fun guides() = main.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<GuideDialog>()

    @Test
    fun logOutThenLogInAgainBackToTheMeTabAndTheGuideOnce() {
        val user = AppRun.signIn(server)
        val me = meTab()
        val setting: ProfileSettingActivity = me.open(R.id.line_setting)
        assertEquals("设置", setting.text(R.id.id_toolbar_title))
        setting.click(R.id.tv_exit)
        assertTrue(setting.isFinishing)
        assertFalse(GlobalValues.bHasLogined)
        assertTrue(GlobalValues.bIsExitOperation)
        // The exit tap empties the stored userToken; the "x" default makes a missing key fail the
        // check instead of passing.
        assertEquals("", app.getSharedPreferences("loginToken", Context.MODE_PRIVATE).getString("userToken", "x"))
        AppRun.waitUntil { me.text(R.id.tv_user_name) == "登录 / 注册" }
        me.tab(R.id.navigation_home)
        assertEquals(me.getString(R.string.home_sign_in_first), me.text(R.id.tv_hualang_empty))
        me.tab(R.id.navigation_profile)
        // logged out, the settings' log-out entry is off
        assertFalse(me.open<ProfileSettingActivity>(R.id.line_setting).v<View>(R.id.tv_exit).isEnabled)

        // the user goes on to the home tab, then logs in again from the me tab's header
        me.click(R.id.line_profile_header)
        me.tab(R.id.navigation_home)
        val picker: ChooseLoginModeActivity = me.next()
        picker.click(R.id.img_login_phone)
        picker.click(R.id.login_mode_checkbox)
        picker.click(R.id.btn_login_mode_phone_or_wx)
        val login: LoginByMobileActivity = picker.next()
        login.type(R.id.edit_phone_num, user.phone)
        // The login only succeeds if this matches the password the signed-in user was given.
        login.type(R.id.edit_password, "secret1")
        login.click(R.id.btn_login)
        // Waits for both the login screen to finish and the me tab's header to show the user's
        // name again.
        AppRun.waitUntil { login.isFinishing && me.text(R.id.tv_user_name) == user.name }
        assertEquals(R.id.navigation_profile, me.selectedTab())
        assertFalse(GlobalValues.bIsExitOperation)

        // K8: after the login, the home tab shows the first-use guide once
        me.tab(R.id.navigation_home)
        AppRun.waitUntil { guides().any { it.dialog?.isShowing == true } }
        guides().first().dialog!!.findViewById<View>(R.id.btnIKnow).performClick()
        AppRun.waitUntil { guides().isEmpty() }
        me.tab(R.id.navigation_profile)
        me.tab(R.id.navigation_home)
        AppRun.waitUntil { true }
        assertTrue(guides().isEmpty())
        // Dismissing the guide stores isFirstUserLogin "0", and the tab round trip above checks it
        // doesn't show a second time.
        assertEquals("0", app.getSharedPreferences("loginToken", Context.MODE_PRIVATE).getString("isFirstUserLogin", ""))
    }

    @Test
    fun turnPushNotificationsOffAndOn() {
        val user = AppRun.signIn(server)
        val me = meTab()
        val setting: ProfileSettingActivity = me.open(R.id.line_setting)
        val switch = setting.v<Switch>(R.id.switch_notice)
        assertTrue(switch.isChecked)
        switch.performClick()
        // One tap sends the change to the server and sets GlobalValues.bNoticeSwitch to match.
        AppRun.waitUntil { user.receivePush == "0" && GlobalValues.bNoticeSwitch == "0" }
        assertFalse(switch.isChecked)
        switch.performClick()
        AppRun.waitUntil { user.receivePush == "1" && switch.isChecked }

        // the switch shows what the server holds for the user, as the me tab last loaded it
        user.receivePush = "0"
        backToMain()
        AppRun.waitUntil { GlobalValues.UserInfo?.receivePush == "0" }
        assertFalse(me.open<ProfileSettingActivity>(R.id.line_setting).v<Switch>(R.id.switch_notice).isChecked)
    }

    @Test
    fun clearTheCacheAndReadAboutUs() {
        // 3 * 1048576 bytes is 3 MiB, so the cache label reads "3M"; after confirming the clear it
        // reads "0M" and the cache dir is empty, the pictures folder included.
        File(app.cacheDir, "pictures").apply { mkdirs() }.resolve("a.png").writeBytes(ByteArray(3 * 1048576))
        val setting: ProfileSettingActivity = meTab().open(R.id.line_setting)
        assertEquals("3M", setting.text(R.id.text_clear_cache))
        setting.click(R.id.line_clear_cache)
        dialogButton("确认").performClick()
        assertEquals("0M", setting.text(R.id.text_clear_cache))
        assertEquals(0, app.cacheDir.listFiles()!!.size)

        setting.click(R.id.line_about_us)
        // About us opens an AlertDialog, not an activity, carrying the version text.
        val about = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(about.isShowing)
        assertTrue(about.window!!.decorView.findViewsWithText("当前版本：1.0").isNotEmpty())
    }

    @Test
    fun checkForAnUpdate() {
        val setting: ProfileSettingActivity = meTab().open(R.id.line_setting)
        // Before any check the row shows the installed version as "V1.0".
        assertEquals("V1.0", setting.text(R.id.text_upgrade))
        setting.click(R.id.line_upgrade_version)
        val upToDate: CheckVersionUpgradeActivity = setting.next()
        AppRun.waitUntil { upToDate.text(R.id.btn_download_version) == "当前已是最新版本" }
        assertEquals("version 1.0", upToDate.text(R.id.tv_version_name))
        upToDate.click(R.id.btn_download_version)
        assertEquals("当前已经是最新的版本", toast())

        // the staff publish 1.1: the check offers it; the download and install are the host's
        settings.publish(2, "1.1", "apk 1.1".toByteArray())
        // The storage permission is granted before the tap that leads to the offer dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setting.click(R.id.line_upgrade_version)
        val newer: CheckVersionUpgradeActivity = setting.next()
        AppRun.waitUntil { newer.text(R.id.btn_download_version) == "点我更新下载" }
        newer.click(R.id.btn_download_version)
        val offer = ShadowDialog.getLatestDialog()
        assertEquals("V1.1", offer.findViewById<TextView>(R.id.tv_upgrade_version).text.toString())
        offer.findViewById<View>(R.id.btn_cancel2).performClick()
        assertFalse(offer.isShowing)
        // Cancelling only closes the dialog; the published file is then fetched over HTTP from the
        // server to check what it serves.
        assertEquals("apk 1.1", URL(server.url() + "/apk/1.1.apk").readText())
    }

    @Test
    fun browseTheFaqLoggedOut() {
        val help: HelpFeedBackAct = meTab().open(R.id.line_help)
        assertEquals("帮助与反馈", help.text(R.id.tvTitle))
        // Three rows, but the first question sits at adapter position 1, not 0.
        AppRun.waitUntil { rows(help, R.id.rcProblem) == 3 }
        val first = list(help, R.id.rcProblem).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("为什么收不到养护提醒？", first.findViewById<TextView>(R.id.tvTitle).text.toString())
        first.findViewById<View>(R.id.llItem).performClick()
        val answer: ProblemDetailAct = help.next()
        assertEquals("常见问题", answer.text(R.id.tvTitle))
        AppRun.waitUntil { answer.findViewById<WebView>(R.id.wv_id) != null }
        // Robolectric's WebView records the URL it was asked to load without rendering it, so the
        // page is fetched directly to check its text.
        val url = shadowOf(answer.findViewById<WebView>(R.id.wv_id)).lastLoadedUrl
        assertTrue(url, url.startsWith(server.url() + "/pages/questions.aspx?id=2"))
        assertTrue(URL(url).readText().contains("请在“设置”里打开推送通知"))
    }

    @Test
    fun sendFeedbackButNotEmptyOrShort() {
        val user = AppRun.signIn(server)
        val help: HelpFeedBackAct = meTab().open(R.id.line_help)
        val feedback: ProfileFeedbackActivity = help.open(R.id.btnFeedBack)
        assertEquals("意见反馈", feedback.text(R.id.id_toolbar_title))
        feedback.type(R.id.edit_feedback_content, "   ")
        feedback.click(R.id.btn_feedback_commit)
        // Blank text and then a short one are refused with different toasts, and neither reaches
        // the server.
        assertEquals("反馈内容不能为空", toast())
        feedback.type(R.id.edit_feedback_content, "太慢了")
        feedback.click(R.id.btn_feedback_commit)
        assertEquals("反馈内容少于10个字", toast())
        assertEquals(null, server.last("SetUserFeedback"))
        feedback.type(R.id.edit_feedback_content, "希望花棒的电量能在首页显示出来")
        feedback.click(R.id.btn_feedback_commit)
        AppRun.waitUntil { feedback.isFinishing }
        assertEquals("反馈已提交，谢谢", toast())
        // The one stored item belongs to the signed-in user.
        assertEquals(listOf(user.id to "希望花棒的电量能在首页显示出来"), settings.feedback.map { it.userId to it.content })
    }

    @Test
    fun feedbackSentLoggedOutIsRefusedAndQuotesMayBeShort() {
        // feedback_type "1" switches the same screen to quotes, with its own title and toast.
        val quotes: ProfileFeedbackActivity = AppRun.open(Intent(app, ProfileFeedbackActivity::class.java).putExtra("feedback_type", "1"))
        assertEquals("语录征集", quotes.text(R.id.id_toolbar_title))
        // Shorter than the feedback screen allows, yet quotes have no such minimum, as the test's
        // name states.
        quotes.type(R.id.edit_feedback_content, "多晒太阳")
        quotes.click(R.id.btn_feedback_commit)
        // Logged out, the request still reaches the server but is refused: the screen stays and
        // nothing is stored.
        AppRun.waitUntil { server.last("SetUserFeedback") != null }
        AppRun.waitUntil { true }
        assertFalse(quotes.isFinishing)
        assertTrue(settings.feedback.isEmpty())

        AppRun.signIn(server)
        // After signing in, tapping again with the same text is accepted.
        quotes.click(R.id.btn_feedback_commit)
        AppRun.waitUntil { quotes.isFinishing }
        assertEquals("语录已提交，谢谢", toast())
        assertEquals("多晒太阳", settings.feedback.single().content)
    }

    private fun pullUp(layout: SmartRefreshLayout) {
        // A down at y 500 and an up at y 0, with no move in between, make the upward drag the test
        // uses to load the next page.
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 500f, 0))
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    @Test
    fun feedbackHistoryPagesAndShowsTheReply() {
        val user = AppRun.signIn(server)
        for (i in 1..12) settings.add(user.id, "第${i}条反馈：希望增加更多植物")
        settings.add(server.data.addUser("13800000002", "x", "别人").id, "别人的反馈，不在我的历史里")
        // Twelve own items, one from another user, and a reply to id "3", so 11 stay pending.
        settings.reply("3", "谢谢，下个版本就有")

        val help: HelpFeedBackAct = meTab().open(R.id.line_help)
        val history: FeedbackHistoryAct = help.open(R.id.btnEdit)
        val pager = history.v<ViewPager>(R.id.viewpager)
        // A lambda, so each call gets the fragment the pager holds for position 0 and re-reads its
        // current view.
        val pending = { (pager.adapter!!.instantiateItem(pager, 0) as android.support.v4.app.Fragment).view!! }
        // The first page shows 10 of the 11 pending items; pulling up loads the 11th.
        AppRun.waitUntil { pending().findViewById<RecyclerView>(R.id.rcFeedbackHistory).adapter!!.itemCount == 10 }
        pullUp(pending().findViewById(R.id.smartRefresh))
        AppRun.waitUntil { pending().findViewById<RecyclerView>(R.id.rcFeedbackHistory).adapter!!.itemCount == 11 }
        val oldest = pending().findViewById<RecyclerView>(R.id.rcFeedbackHistory).apply { measure(0, 0); layout(0, 0, 1000, 5000) }
            .findViewHolderForAdapterPosition(10)!!.itemView
        // Position 10 holds item 1, so the list runs newest first.
        assertEquals("第1条反馈：希望增加更多植物", oldest.findViewById<TextView>(R.id.tvContent).text.toString())

        pager.currentItem = 1
        val replied = (pager.adapter!!.instantiateItem(pager, 1) as android.support.v4.app.Fragment).view!!
        val rc = replied.findViewById<RecyclerView>(R.id.rcFeedbackHistory)
        // The replied tab holds just the one item that has a reply.
        AppRun.waitUntil { rc.adapter!!.itemCount == 1 }
        rc.measure(0, 0); rc.layout(0, 0, 1000, 5000)
        rc.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.llItem).performClick()
        val detail: FeedbackHistoryDetailAct = history.next()
        assertEquals("第3条反馈：希望增加更多植物", detail.text(R.id.tvProblemContent))
        assertEquals("谢谢，下个版本就有", detail.text(R.id.tvAnswerContent))
        assertTrue(AppRun.texts(detail).contains("客服回复"))
    }
}
