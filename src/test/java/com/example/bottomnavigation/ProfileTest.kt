/*
 * Robolectric tests for the me tab and the screens it opens, run against a stub backend and a user
 * signed in before each test. Each test seeds followers, posts or comments on the server, opens
 * the me tab through AppRun, then taps rows and checks which screen starts, what it shows and what
 * the server now stores. List helpers measure and lay out a RecyclerView by hand so its rows exist
 * to find. Editors opened for a result get that result handed back by the test with receiveResult.
 * tearDown clears the sign-in and the global avatar bytes so nothing leaks into the next test.
 */
package com.example.bottomnavigation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.function.main.ProfileFragment
import com.example.bottomnavigation.function.profile.ProfileMessageAct
import com.example.bottomnavigation.function.profile.ProfileSettingPersonalInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import stubserver.Data
import stubserver.FeedOps
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** I: the me tab, personal info, avatar, nickname, signature, my posts and questions, follows, fans, messages. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Started anew for each test in setUp.
     */
    private lateinit var server: BackendServer
    /**
     * The signed-in user, kept so tests can check the server's copy after edits.
     */
    private lateinit var user: Data.User
    private val feed get() = FeedOps.of(server)
    /**
     * The application context, used for string resources, the cache directory and permissions.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Signing in here makes bHasLogined true, so meTab waits for the user's info by default.
     */
    @Before
    fun setUp() {
        server = AppRun.startServer()
        user = AppRun.signIn(server)
    }

    /**
     * gBytesImage is a global the avatar editor fills; resetting it keeps one test's bytes out of
     * the next.
     */
    @After
    fun tearDown() {
        AppRun.stop(server)
        AppRun.signOut()
        GlobalValues.gBytesImage = ByteArray(0)
    }

    /**
     * Takes the class name after its last dot. It throws if nothing was started.
     */
    private fun Activity.nextName() = shadowOf(this).nextStartedActivity.component!!.shortClassName.substringAfterLast('.')
    /**
     * Adds a user on the server with the given phone and name.
     */
    private fun grower(phone: String, name: String) = server.data.addUser(phone, "x", name)

    /** The app from its start, on the me tab, with the signed-in user's info loaded when it [loads]. */
    private fun meTab(loads: Boolean = GlobalValues.bHasLogined): MainActivity {
        val main = AppRun.meTab()
        if (loads) AppRun.waitUntil { main.text(R.id.tv_user_name) == user.name && main.text(R.id.tv_focus_count) != "-" }
        return main
    }

    /** The screen a tap on that row of the me tab opens. */
    private fun <T : Activity> MainActivity.open(row: Int): T {
        click(row)
        return next()
    }

    /**
     * Measures and lays out the list at 1000×5000 so the adapter binds its rows before the test
     * looks for them.
     */
    private fun list(activity: Activity, id: Int): RecyclerView =
        activity.v<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1000, 5000) }

    /**
     * Gives -1 when the list has no adapter yet, which no waited-for count can match.
     */
    private fun rows(activity: Activity, id: Int) = list(activity, id).adapter?.itemCount ?: -1

    /**
     * Works only for positions laid out by list(); any other position fails on !!.
     */
    private fun row(activity: Activity, list: Int, position: Int): View =
        list(activity, list).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * A press at y=500 and a release at y=0, a 500 px upward drag, asks the layout for the next
     * page.
     */
    private fun pullUp(layout: SmartRefreshLayout) {
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 500f, 0))
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** Taps the title bar's 完成: the innermost of its nested views that the screen listens on. */
    private fun tapFinish(editor: Activity) {
        // Different editors use different ids for 完成. The first one with a click listener is
        // tapped, and assertTrue checks that a listener actually ran.
        val bar = editor.v<View>(R.id.right_container)
        assertTrue(listOf(R.id.btnApply, R.id.btn_apply, R.id.btn_finish).map { bar.findViewById<View>(it) }
            .first { it.hasOnClickListeners() }.performClick())
    }

    @Test
    fun meTabShowsMyCountsAndOpensEveryScreen() {
        // The user follows this grower and is followed back, which counts toward both following
        // and fans.
        val rose = grower("13600000011", "月季")
        feed.following(user.id).add(rose.id)
        feed.following(rose.id).add(user.id)
        feed.following(grower("13600000012", "多肉").id).add(user.id)
        // A type 2 post counts as a post and a type 3 post as a question.
        feed.addPost(user.id, "2", "", "我的花", "2024-06-01 09:00:00", 0)
        feed.addPost(user.id, "3", "", "我的问题", "2024-06-01 09:00:00", 0)
        val main = meTab()
        // Worked: one followed user, two fans (月季 and 多肉), one post and one question give 1, 2, 1,
        // 1.
        assertEquals(listOf("1", "2", "1", "1"), listOf(R.id.tv_focus_count, R.id.tv_fans_count, R.id.tv_dynamic_count, R.id.tv_question_count).map { main.text(it) })
        val screens = mapOf(R.id.line_focus to "ProfileFoucsActivity", R.id.line_fans to "ProfileFansActivity",
            R.id.line_dynamic to "ProfileDynamic", R.id.line_question to "ProfileQuestion", R.id.line_message to "ProfileMessageAct",
            R.id.line_points to "ProfilePointsActivity", R.id.line_fav to "ProfileFavActivity", R.id.line_constellation to "ConstellationAct",
            R.id.line_device to "MyDeviceAct", R.id.line_help to "HelpFeedBackAct", R.id.line_setting to "ProfileSettingActivity",
            R.id.line_profile_header to "ProfileSettingPersonalInfo")
        // Each row is clicked in turn and the started screen's short name is checked right away,
        // before the next click.
        for ((row, screen) in screens) {
            main.click(row)
            assertEquals(screen, main.nextName())
        }
    }

    @Test
    fun loggedOutTheOwnRowsLeadToTheLogin() {
        // Cleared before meTab, so its default skips the wait for user info that never loads.
        GlobalValues.bHasLogined = false
        val main = meTab()
        assertEquals("登录 / 注册", main.text(R.id.tv_user_name))
        // Rows that need an account open the login chooser instead of their screen.
        for (row in listOf(R.id.line_focus, R.id.line_message, R.id.line_profile_header)) {
            main.click(row)
            assertEquals("ChooseLoginModeActivity", main.nextName())
        }
        // Help needs no account and opens directly.
        main.click(R.id.line_help)
        assertEquals("HelpFeedBackAct", main.nextName())
    }

    @Test
    fun anExpiredSessionAsksToLogInAgain() {
        // Logging the same user in again on the server makes the app's session stale. The tab then
        // clears bHasLogined and shows the other-device dialog.
        server.data.login(user)
        meTab(loads = false) // the server refuses the old session
        AppRun.waitUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog } }
        assertFalse(GlobalValues.bHasLogined)
        val dialog = ShadowDialog.getShownDialogs().last { it is AlertDialog } as AlertDialog
        assertEquals(app.getString(R.string.user_login_other_device), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /** Opens the personal info from the me tab's header. */
    private fun personalInfo(main: MainActivity): ProfileSettingPersonalInfo {
        main.click(R.id.line_profile_header)
        // The header starts this screen for a result, hence nextStartedActivityForResult.
        return AppRun.open(shadowOf(main).nextStartedActivityForResult.intent)
    }

    /** Opens the editor behind that row, lets edit() type, taps 完成 and hands the result back. */
    private fun edit(info: Activity, row: Int, edit: (Activity) -> Unit): Activity {
        // The row starts the editor for a result. The editor is returned so the test can wait for
        // it to finish and pass its result back.
        info.click(row)
        val editor: Activity = AppRun.open(shadowOf(info).nextStartedActivityForResult.intent)
        edit(editor)
        tapFinish(editor)
        return editor
    }

    @Test
    fun changeMyNicknameAndSignature() {
        user.signature = "爱花"
        val main = meTab()
        val info = personalInfo(main)
        assertEquals(listOf("阿花", "爱花"), listOf(info.text(R.id.text_user_name), info.text(R.id.text_user_signature)))

        // A name of spaces counts as empty: a toast is shown, the editor stays open and no
        // ModifyUserName request is sent.
        val refused = edit(info, R.id.line_modify_user_name) { it.v<EditText>(R.id.et_user_name).setText("  ") }
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast())
        assertFalse(refused.isFinishing)
        assertNull(server.last("ModifyUserName"))

        // Surrounding spaces are trimmed, so " 花姐 " is stored as 花姐.
        val name = edit(info, R.id.line_modify_user_name) { it.v<EditText>(R.id.et_user_name).setText(" 花姐 ") }
        AppRun.waitUntil { name.isFinishing }
        // Robolectric does not carry results between activities by itself, so the editor's result
        // is delivered by hand; the info screen then updates its row.
        shadowOf(info).receiveResult(name.intent, Activity.RESULT_OK, shadowOf(name).resultIntent)
        assertEquals("花姐", user.name)
        assertEquals("花姐", info.text(R.id.text_user_name))

        val signature = edit(info, R.id.line_modify_user_signature) {
            // The editor opens with the current signature filled in.
            assertEquals("爱花", it.text(R.id.et_user_signature))
            it.v<EditText>(R.id.et_user_signature).setText("阳台种满月季")
        }
        AppRun.waitUntil { signature.isFinishing }
        shadowOf(info).receiveResult(signature.intent, Activity.RESULT_OK, shadowOf(signature).resultIntent)
        assertEquals("阳台种满月季", user.signature)
        assertEquals("阳台种满月季", info.text(R.id.text_user_signature))
        // the title bar's back arrow closes the screen
        info.click(R.id.id_back)
        assertTrue(info.isFinishing)

        // After the test sends this message to the me tab's handler, the tab shows the new name
        // and signature.
        ProfileFragment.mProfileMsgHandler!!.sendEmptyMessage(1)
        AppRun.waitUntil { main.text(R.id.tv_user_signature) == "阳台种满月季" && main.text(R.id.tv_user_name) == "花姐" }
    }

    @Test
    fun changeMyAvatarThroughTheStorage() {
        // Writes a real 40×30 JPEG into the cache, so the picked file can be decoded.
        val photo = File(app.cacheDir, "flower.jpg")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        // Granted first so that choosing from the gallery is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val info = personalInfo(meTab())
        info.click(R.id.line_modify_user_head_image)
        val editor: Activity = AppRun.open(shadowOf(info).nextStartedActivityForResult.intent)

        editor.click(R.id.bt_crop_gallery)
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Answers the pick intent with the photo's file Uri; the editor then fills gBytesImage
        // with the image to upload.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val upload = GlobalValues.gBytesImage
        assertTrue(upload.isNotEmpty())

        tapFinish(editor)
        AppRun.waitUntil { editor.isFinishing }
        assertEquals("设置完成", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // The server stores exactly those bytes under the user's new icon id.
        assertArrayEquals(upload, server.data.images[user.icon])
        // The request passes the image address as a JSON array of strings.
        assertTrue(server.last("ModifyUserHeadImage")!!.get("userHeadImageUrl").startsWith("[\"https://appbucket."))
    }

    @Test
    fun myRecentPostsPageAndMyQuestions() {
        // Eleven type 2 posts and one type 7 post; all twelve count as posts, and the type 3 post
        // below is the only question.
        for (i in 1..12) feed.addPost(user.id, if (i == 12) "7" else "2", "", "我的花$i", "2024-06-01 09:00:00", 0)
        feed.addPost(user.id, "3", "", "月季黄叶怎么办", "2024-06-02 09:00:00", 0)
        val main = meTab()
        assertEquals("12", main.text(R.id.tv_dynamic_count))
        val posts: Activity = main.open(R.id.line_dynamic)
        // The first page holds 10 posts. A pull-up loads the last 2, and a third pull gets an
        // empty page.
        AppRun.waitUntil { rows(posts, R.id.rv_profile_dynamic) == 10 }
        // The post date is split into a day and a month label.
        assertTrue(AppRun.texts(posts).containsAll(listOf("我的花12", "我的花3", "01", "06月")))
        pullUp(posts.v(R.id.refreshLayoutDynamic))
        AppRun.waitUntil { rows(posts, R.id.rv_profile_dynamic) == 12 }
        pullUp(posts.v(R.id.refreshLayoutDynamic))
        // Waits for the third request, the one that returns nothing, before checking that the list
        // stays at 12 and remains visible.
        AppRun.waitUntil { server.requests.count { it.get("operationCode") == "GetProfileDynamicOrQuestion" } == 3 }
        AppRun.waitUntil { posts.v<View>(R.id.refreshLayoutDynamic).visibility == View.VISIBLE }
        assertEquals(12, rows(posts, R.id.rv_profile_dynamic))
        posts.click(R.id.tv_post_dynamic)
        // The compose button opens the editor with post type 2.
        assertEquals(2, shadowOf(posts).nextStartedActivity.getIntExtra("post_type", 0))

        val questions: Activity = main.open(R.id.line_question)
        AppRun.waitUntil { rows(questions, R.id.rv_profile_question) == 1 }
        assertTrue(AppRun.texts(questions).containsAll(listOf("月季黄叶怎么办", "02", "06月")))
    }

    @Test
    fun noQuestionsShowsTheEmptyView() {
        val questions: Activity = meTab().open(R.id.line_question)
        // With no questions, the empty view is shown and the refresh layout is hidden.
        AppRun.waitUntil { questions.v<View>(R.id.line_question_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, questions.v<View>(R.id.refreshLayoutQuestion).visibility)
    }

    @Test
    fun unfollowAndFollowAgainFromMyFollowing() {
        val rose = grower("13600000011", "月季")
        val cactus = grower("13600000012", "多肉")
        // Only 月季 follows back, so that row shows 互相关注 while 多肉 shows 已关注.
        feed.following(rose.id).add(user.id)
        for (other in listOf(rose, cactus)) feed.following(user.id).add(other.id)
        val focus: FragmentActivity = meTab().open(R.id.line_focus)
        AppRun.waitUntil { rows(focus, R.id.rcFocus) == 2 }
        val texts = AppRun.texts(focus)
        assertTrue(texts.toString(), texts.containsAll(listOf("月季", "互相关注", "多肉", "已关注")))

        // Row order is not fixed, so 多肉's row is found by its name.
        val cactusRow = (0..1).first { row(focus, R.id.rcFocus, it).findViewById<TextView>(R.id.text_user_name).text == "多肉" }
        row(focus, R.id.rcFocus, cactusRow).findViewById<View>(R.id.btnFocused).performClick()
        // Unfollowing asks for confirmation first; following again below does not.
        AppRun.waitUntil { focus.supportFragmentManager.fragments.any { it is DialogFragment } }
        dialog(focus).findViewById<View>(R.id.btnPositive).performClick()
        AppRun.waitUntil { !feed.following(user.id).contains(cactus.id) }
        // The button turns back to 关注 only after the server has dropped the follow.
        AppRun.waitUntil { row(focus, R.id.rcFocus, cactusRow).findViewById<TextView>(R.id.btnFocused).text == "关注" }

        row(focus, R.id.rcFocus, cactusRow).findViewById<View>(R.id.btnFocused).performClick()
        AppRun.waitUntil { feed.following(user.id).contains(cactus.id) }
        AppRun.waitUntil { row(focus, R.id.rcFocus, cactusRow).findViewById<TextView>(R.id.btnFocused).text == "已关注" }
        row(focus, R.id.rcFocus, cactusRow).findViewById<View>(R.id.llItem).performClick()
        // Tapping the row opens that user's page with their id under UserId.
        assertEquals(cactus.id, shadowOf(focus).nextStartedActivity.getStringExtra("UserId"))
    }

    @Test
    fun followBackAFan() {
        val fan = grower("13600000013", "兰花")
        // A fan the user does not follow yet, so the button offers +关注.
        feed.following(fan.id).add(user.id)
        val fans: Activity = meTab().open(R.id.line_fans)
        AppRun.waitUntil { rows(fans, R.id.profile_fans_recycler_view) == 1 }
        val item = row(fans, R.id.profile_fans_recycler_view, 0)
        assertEquals("+关注", item.findViewById<TextView>(R.id.btn_focused).text.toString())
        item.findViewById<View>(R.id.btn_focused).performClick()
        AppRun.waitUntil { feed.following(user.id).contains(fan.id) }
        // Following back turns the button into 互相关注.
        AppRun.waitUntil { row(fans, R.id.profile_fans_recycler_view, 0).findViewById<TextView>(R.id.btn_focused).text == "互相关注" }
        row(fans, R.id.profile_fans_recycler_view, 0).findViewById<View>(R.id.text_user_name).performClick()
        assertEquals(fan.id, shadowOf(fans).nextStartedActivity.getStringExtra("UserId"))
    }

    /**
     * Returns the message tabs' titles, which include an unread count while one is pending.
     */
    private fun tabs(act: Activity) = act.v<TabLayout>(R.id.tabMessage).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    @Test
    fun readReplyMessagesThenSystemMessages() {
        // Three replies reach the user: one in 月季's thread naming the user, a comment on the
        // user's post, and a reply under the user's own comment. The user's own 谢谢 is not counted.
        val rose = grower("13600000011", "月季")
        // in another's thread a reply to me (SecondApplyAct: parentId its first comment, replyUserId me)
        val theirs = feed.addPost(rose.id, "2", "", "她的花", "2024-06-01 09:00:00", 0)
        theirs.comments.add(FeedOps.Comment().apply { id = server.data.newId(); userId = rose.id; content = "欢迎"; time = "2024-06-02 09:00:00" })
        theirs.comments.add(FeedOps.Comment().apply { id = server.data.newId(); userId = rose.id; parentId = theirs.comments[0].id; replyUserId = user.id; content = "回你"; time = "2024-06-02 09:30:00" })
        val post = feed.addPost(user.id, "2", "", "我的花", "2024-06-01 09:00:00", 1)
        post.comments.add(FeedOps.Comment().apply { id = server.data.newId(); userId = rose.id; content = "真好看"; time = "2024-06-02 10:00:00" })
        post.comments.add(FeedOps.Comment().apply { id = server.data.newId(); userId = user.id; content = "谢谢"; time = "2024-06-02 11:00:00" })
        post.comments.add(FeedOps.Comment().apply { id = server.data.newId(); userId = rose.id; parentId = post.comments[1].id; content = "不客气"; time = "2024-06-02 12:00:00" })
        val main = meTab()
        // The red dot shows that unread messages are waiting before the messages screen is opened.
        AppRun.waitUntil { main.v<View>(R.id.iv_message_red_dot).visibility == View.VISIBLE }

        val messages: ProfileMessageAct = main.open(R.id.line_message)
        // 3 replies and 2 system messages appear as counts in the tab titles.
        AppRun.waitUntil { tabs(messages) == listOf("评论回复(3)", "系统消息(2)") }
        AppRun.waitUntil { rows(messages, R.id.rcProfileMessage) == 3 }
        assertTrue(AppRun.texts(messages).containsAll(listOf("不客气", "真好看", "回你", "月季")))
        row(messages, R.id.rcProfileMessage, 0).performClick()
        // A reply row opens the post it belongs to, passing the post id as FLOWERBEDPOSTID.
        assertEquals(post.id, shadowOf(messages).nextStartedActivity.getStringExtra("FLOWERBEDPOSTID"))

        messages.v<android.support.v4.view.ViewPager>(R.id.vpMessage).currentItem = 1
        // Once the system tab is shown, both titles lose their counts.
        AppRun.waitUntil { tabs(messages) == listOf("评论回复", "系统消息") }
        // The pager's second fragment holds the system list, which is laid out by hand like the
        // others.
        val system = messages.supportFragmentManager.fragments[1].view!!
        val list = system.findViewById<RecyclerView>(R.id.rcProfileMessage).apply { measure(0, 0); layout(0, 0, 1000, 5000) }
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_system_info).performClick()
        val detail: Activity = messages.next()
        // The system item opens a detail screen showing its title.
        assertEquals("花坛新功能", detail.text(R.id.tv_title))

        messages.finish()
        // Leaving the me tab and coming back reloads it, and the red dot is then gone.
        main.v<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        main.v<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_profile
        AppRun.waitUntil { main.v<View>(R.id.iv_message_red_dot).visibility == View.GONE }
    }
}
