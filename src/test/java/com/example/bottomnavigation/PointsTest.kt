/*
 * Drives the app's points screens end to end under Robolectric against a BackendServer, with one
 * signed-in user whose points account each test seeds and then reads back to check what the server
 * recorded. Most tests enter from the me tab through hub() and move from screen to screen with
 * click and next. They use AppRun.waitUntil wherever a server reply must reach the views first.
 * The call helper posts operations straight to /mobile.ashx, which builds server-side history
 * without the UI. tearDown stops the server, signs out and clears GlobalValues.gQuestId, so
 * nothing carries over to the next test.
 */
package com.example.bottomnavigation

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.bottomnavigation.event.HandlePointsTaskEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.dialog.ShareBottomDialog
import com.example.bottomnavigation.function.main.ChoseXiuOrWenActivity
import com.example.bottomnavigation.function.pointsdraw.AddAddressAct
import com.example.bottomnavigation.function.pointsdraw.AddressAct
import com.example.bottomnavigation.function.pointsdraw.ConfirmAddressAct
import com.example.bottomnavigation.function.pointsdraw.MyPrizeAct
import com.example.bottomnavigation.function.pointsdraw.PointDrawAct
import com.example.bottomnavigation.function.profile.HowToGetPointsActivity
import com.example.bottomnavigation.function.profile.IntegralDetailAct
import com.example.bottomnavigation.function.profile.PointsTaskActivity
import com.example.bottomnavigation.function.profile.ProfileInviteUserActivity
import com.example.bottomnavigation.function.profile.ProfilePointsActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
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
import stubserver.PointsOps
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** J: points hub, check-in, tasks, invites, history, guide, draw, prizes, gifts, records, addresses. */
@RunWith(RobolectricTestRunner::class)
class PointsTest {
    /**
     * Started anew in setUp before every test and stopped in tearDown.
     */
    private lateinit var server: BackendServer
    /**
     * The signed-in user: tests seed and check this user's points account, and call sends this
     * user's id and token.
     */
    private lateinit var user: Data.User
    /**
     * These are getters, not stored values, so each access reads from the server of the current
     * test. account is the signed-in user's points record, whose fields the tests both set and
     * assert on.
     */
    private val points get() = PointsOps.of(server)
    private val account get() = points.account(user)
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // signIn takes the running server, so the server has to be started before it.
        server = AppRun.startServer()
        user = AppRun.signIn(server)
    }

    @After
    fun tearDown() {
        AppRun.stop(server)
        AppRun.signOut()
        // pointsTasksPostNoteAndInvite leaves this global set to "3". Resetting it stops that
        // value leaking into later tests in the same process.
        GlobalValues.gQuestId = ""
    }


    /** The points hub, from the app's start: the me tab, then 我的积分, with its data loaded. */
    private fun hub(): ProfilePointsActivity {
        val main = AppRun.meTab()
        main.click(R.id.line_points)
        val hub: ProfilePointsActivity = main.next()
        // Waits for two things. The balance must match account.point, which proves the seeded
        // value was read. The gift list must have rows; rows gives -1 before an adapter is set and
        // 0 before data arrives, so the wait keeps polling instead of failing.
        AppRun.waitUntil { hub.text(R.id.tv_head_avail) == "可用积分${account.point}" && rows(hub, R.id.rv_gift_show) > 0 }
        return hub
    }

    /** The tasks screen, from the hub, once its task data is in (the layout already names the tasks). */
    private fun tasks(hub: ProfilePointsActivity): PointsTaskActivity {
        hub.click(R.id.line_points_task)
        val tasks: PointsTaskActivity = hub.next()
        // This screen writes the balance with a full-width colon, unlike the hub's header, so the
        // expected text differs from the one in hub().
        AppRun.waitUntil { tasks.text(R.id.tv_points_available) == "可用积分：${account.point}" }
        return tasks
    }

    private fun list(activity: Activity, id: Int): RecyclerView = list(activity.v<RecyclerView>(id))
    /**
     * Under Robolectric the list is not laid out by itself. Measuring and laying it out in a 1000
     * by 5000 box creates view holders for the rows that fit, which row() and
     * findViewHolderForAdapterPosition rely on.
     */
    private fun list(view: RecyclerView) = view.apply { measure(0, 0); layout(0, 0, 1000, 5000) }
    /**
     * Returns -1 when no adapter is set yet, so a wait on a positive count simply keeps polling.
     */
    private fun rows(activity: Activity, id: Int) = list(activity, id).adapter?.itemCount ?: -1
    /**
     * The !! fails with a NullPointerException when the position has no laid-out view holder, for
     * example a row beyond the 5000 px box.
     */
    private fun row(activity: Activity, id: Int, position: Int): View =
        list(activity, id).findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** An operation sent straight to the stand-in, as the app would; returns retVal and errMsg. */
    private fun call(op: String, vararg fields: Pair<String, String>): Pair<String, String> {
        // The order is operationCode first, then the caller's fields, then userId and userToken
        // last. Only the values are URL-encoded, with UTF-8, so the Chinese address fields
        // survive. Keys are sent as written.
        val body = (listOf("operationCode" to op) + fields + listOf("userId" to user.id, "userToken" to user.token))
            .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        val http = URL(server.url() + "/mobile.ashx").openConnection() as HttpURLConnection
        // Setting doOutput makes HttpURLConnection send a POST carrying the form body.
        http.doOutput = true
        http.outputStream.use { it.write(body.toByteArray()) }
        // Reading the input stream performs the request. The reply must be JSON with retVal and
        // errMsg strings, or getString throws.
        val reply = org.json.JSONObject(http.inputStream.readBytes().toString(Charsets.UTF_8))
        return reply.getString("retVal") to reply.getString("errMsg")
    }

    @Test
    fun hubShowsMyPointsTheCheckInWeekAndTheGifts() {
        // Available and accumulated points are set separately. The header level, the 250/500
        // progress and the next level LV3 are all expected to follow from the 250 accumulated, not
        // from the 80 available.
        account.point = 80
        account.pointHistory = 250
        val hub = hub()
        assertEquals("LV2", hub.text(R.id.tv_head_level))
        assertEquals("累积积分250", hub.text(R.id.tv_head_total))
        assertEquals("累积积分：250/500", hub.text(R.id.tv_points_total))
        assertEquals("LV3", hub.text(R.id.tv_points_next_level))
        // One check-in cell for each of the 7 days of the week, whatever the streak.
        assertEquals(7, rows(hub, R.id.rv_check_in_record))
        assertEquals(points.goods.size, rows(hub, R.id.rv_gift_show))
        val gift = row(hub, R.id.rv_gift_show, 0)
        assertEquals(points.goods[0].name, gift.text(R.id.tv_name))
        // sold out: no exchange
        val soldOut = row(hub, R.id.rv_gift_show, points.goods.indexOfFirst { it.status != "1" })
        assertEquals("抢光了", soldOut.text(R.id.tv_get_gift_by_points))
    }

    @Test
    fun dailyCheckInOncePerDay() {
        val hub = hub()
        val tasks = tasks(hub)
        tasks.click(R.id.iv_check_in_ok_or_not)
        AppRun.waitUntil { ShadowToast.showedToast("签到成功，积分 +10") && tasks.text(R.id.tv_has_finished_count) == "1" }
        // One check-in from zero: +10 points and a streak of 1.
        assertEquals(10, account.point)
        assertEquals(1, account.streak)
        // the hub hears of it and shows the new balance and the signed day
        AppRun.waitUntil { hub.text(R.id.tv_head_avail) == "可用积分10" && hub.text(R.id.tv_check_in_count) == "1" }
        // a second check-in the same day is refused
        tasks.click(R.id.iv_check_in_ok_or_not)
        // The second tap on the same day is refused, and the balance stays at 10.
        assertEquals("今日任务已达上限", toast())
        assertEquals(10, account.point)
    }

    @Test
    fun pointsTasksPostNoteAndInvite() {
        val hub = hub()
        val tasks = tasks(hub)
        // publishing: the composer is opened, and when the post is out the quest is reported
        tasks.click(R.id.iv_publish_post_ok_or_not)
        // The composer is only recorded as started, not run. Posting HandlePointsTaskEvent stands
        // for a finished post, which the tasks screen then reports for its +20.
        assertEquals(ChoseXiuOrWenActivity::class.java.name, shadowOf(tasks).nextStartedActivity.component!!.className)
        EventBus.getDefault().post(HandlePointsTaskEvent())
        AppRun.waitUntil { ShadowToast.showedToast("发帖成功，积分 +20") && tasks.text(R.id.tv_publish_post_has_finished_count) == "1" }
        assertEquals(20, account.point)
        assertEquals("/3", tasks.text(R.id.tv_total2))
        // the note quests close the points screens for the notes
        tasks.click(R.id.iv_write_plant_note_ok_or_not)
        // The note quest records its id in GlobalValues.gQuestId and finishes both the tasks
        // screen and the hub below it.
        assertEquals("3", GlobalValues.gQuestId)
        assertTrue(tasks.isFinishing && hub.isFinishing)
        // the invite quest opens the invite screen; it is paid when a friend fills in the code
        tasks.click(R.id.iv_go_to_invite_user)
        assertEquals(ProfileInviteUserActivity::class.java.name, shadowOf(tasks).nextStartedActivity.component!!.className)
    }

    @Test
    fun redeemAFriendsInviteCode() {
        // A second user whose invite code the signed-in user redeems. Both accounts are checked
        // afterwards.
        val friend = server.data.addUser("13900000009", "x", "小绿")
        val code = points.account(friend).inviteCode
        // the friend's shared link shows the code
        assertTrue(URL(server.url() + "/invite.aspx?id=" + friend.id).readText().contains("huajiangcopy:$code"))
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("code", "快来花匠领积分 huajiangcopy:$code"))
        val hub = hub()
        hub.click(R.id.iv_invite_user)
        val invite: ProfileInviteUserActivity = hub.next()
        // Waits until the invite screen shows the 300-point reward from the server before the code
        // is filled in.
        AppRun.waitUntil { invite.text(R.id.tv_invite_point) == "300" }
        // the code copied from the link is filled in
        invite.click(R.id.iv_fill_in_the_invite_code)
        val sheet = ShadowDialog.getLatestDialog()
        // Checks the sixth box against the code's sixth character: the code taken from the
        // clipboard is spread over the boxes.
        assertEquals(code[5].toString(), sheet.findViewById<EditText>(R.id.ev_6).text.toString())
        sheet.findViewById<View>(R.id.iv_get_points).performClick()
        // The result arrives as a DialogFragment once the server answers the redemption.
        AppRun.waitUntil { invite.supportFragmentManager.fragments.any { it is DialogFragment } }
        assertEquals("领取成功", dialog(invite).text(R.id.tvTitle))
        // The redeemer and the friend each gain 300 from zero, and the redeemer's account records
        // who invited it.
        assertEquals(300, account.point)
        assertEquals(300, points.account(friend).point)
        assertEquals(friend.id, account.invitedBy)

        // once only, with the stand-in's reason
        (dialog(invite).findViewById<View>(R.id.btnPositive)).performClick()
        invite.click(R.id.iv_fill_in_the_invite_code)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_get_points).performClick()
        // Waits for a dialog whose view exists, so the dialog dismissed just above is not taken
        // for the new one.
        AppRun.waitUntil { invite.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        assertEquals("领取失败", dialog(invite).text(R.id.tvTitle))
        // The server refuses a second redemption, and the app shows its reason in the dialog body.
        assertTrue(dialog(invite).text(R.id.tvContent).startsWith("您已经领取过邀请积分"))
    }

    @Test
    fun historyAllIncomeAndExpenditure() {
        // Quests 1 and 2 are done directly on the server; the lists below show them as +10 and
        // +20. Adding 600 to the balance afterwards makes the 600-point exchange affordable.
        call("DoQuest", "questId" to "1")
        call("DoQuest", "questId" to "2")
        account.point += 600
        // Exchanges the good priced "600" for one unit, with a full shipping address, so the
        // history gains a -600 entry.
        call("ExchangeGoods", "goodsId" to points.goods.first { it.point == "600" }.id, "quantity" to "1", "name" to "阿花", "phone" to "13800000001",
            "province" to "浙江省", "city" to "杭州市", "district" to "西湖区", "address" to "文三路1号")
        val hub = hub()
        hub.click(R.id.line_points_detail)
        val history: IntegralDetailAct = hub.next()
        // Worked: 10 + 20 + 600 - 600 leaves 30 available.
        AppRun.waitUntil { history.text(R.id.tvAvailablePoints) == "可用积分：30" }
        // Accumulated is also 30: the 600 was added to the balance directly, not earned through a
        // quest, and spending does not lower the total.
        assertEquals("累积积分：30", history.text(R.id.tvAccumulatedPoints))
        val pages = history.v<ViewPager>(R.id.viewpager)
        // Fragment i is expected to be the page at index i. Its list is looked up anew on each
        // call because the page's view can be replaced.
        fun tab(i: Int): RecyclerView = history.supportFragmentManager.fragments[i].view!!.findViewById(R.id.rcIntegral)
        for (i in 0..2) {
            // Each page is selected in turn so its fragment loads its records before the rows are
            // read.
            pages.currentItem = i
            AppRun.waitUntil { list(tab(i)).adapter!!.itemCount > 0 }
        }
        assertEquals(3, pages.adapter!!.count)
        fun points(i: Int) = (0 until tab(i).adapter!!.itemCount).map { list(tab(i)).findViewHolderForAdapterPosition(it)!!.itemView.text(R.id.tvPoint) }
        // Page 0 lists everything newest first, page 1 income only, page 2 spending only.
        assertEquals(listOf("-600", "+20", "+10"), points(0))
        assertEquals(listOf("+20", "+10"), points(1))
        assertEquals(listOf("-600"), points(2))
    }

    @Test
    fun pointsGuide() {
        val hub = hub()
        hub.click(R.id.tv_points_info)
        val guide: HowToGetPointsActivity = hub.next()
        assertEquals("积分攻略", guide.text(R.id.id_toolbar_title))
        assertTrue(AppRun.texts(guide).any { it.startsWith("1. 每日签到") })
    }

    private fun installWeChat() {
        // The WeChat SDK checks the installed WeChat package's signature against its own private
        // constant. Reading that constant by reflection and installing a package signed with it
        // makes the SDK treat WeChat as installed.
        val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        field.isAccessible = true
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(field.get(null) as String))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    /** Taps draw, lets the wheel turn and returns the result dialog and the prize the stand-in chose. */
    private fun draw(screen: PointDrawAct): Pair<View, PointsOps.Prize> {
        // Counts earlier DrawAction requests so the wait below reacts only to the request made by
        // this tap.
        val before = server.requests.count { it.get("operationCode") == "DrawAction" }
        screen.click(R.id.btnPointsDraw)
        AppRun.waitUntil { server.requests.count { it.get("operationCode") == "DrawAction" } > before }
        // the wheel turns once the answer reaches the main thread
        AppRun.waitUntil {
            // Each poll moves the main looper's clock forward one second, so the timed wheel
            // animation can finish and the result dialog appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            screen.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null }
        }
        val result = dialog(screen)
        // The dialog shows only the prize's name, so the prize is found by name among
        // points.prizes. If no name matches, first throws.
        return result to points.prizes.first { it.name == result.text(R.id.tvContent) }
    }

    @Test
    fun drawAndShareTheWin() {
        // 1000 points cover the paid redraws, each costing 100 once the free draw is used.
        account.point = 1000
        val hub = hub()
        hub.click(R.id.line_points_lottery)
        val screen: PointDrawAct = hub.next()
        AppRun.waitUntil { rows(screen, R.id.rcPointsDraw) == 9 }
        assertEquals("免费抽奖", screen.text(R.id.btnPointsDraw))
        var (result, prize) = draw(screen)
        // the free draw is gone, the next costs points
        AppRun.waitUntil { screen.text(R.id.btnPointsDraw) == "100积分抽一次" }
        var spent = 0
        // Keeps drawing while the prize is a points prize worth "0", so the final assertions see a
        // real win. spent counts 100 for each paid redraw.
        while (prize.type == "1" && prize.point == "0") {
            result.findViewById<View>(R.id.btnPositive).performClick()
            draw(screen).let { result = it.first; prize = it.second }
            spent += 100
        }
        // Worked: with two empty draws and then a 50-point prize, the balance is 1000 - 200 + 50 =
        // 850. Non-points prizes add nothing through getWins.
        assertEquals(getWins(prize) - spent + 1000, account.point)
        assertEquals("恭喜您获得", result.text(R.id.tvTitle))

        // share the win to WeChat: a picture of the screen with the result on it, offered in the share sheet.
        // (Under Robolectric the SDK then refuses the 150 px PNG thumbnail the app makes as over
        // WeChat's 64 KB limit, so nothing reaches WeChat here: see the report.)
        installWeChat()
        result.findViewById<View>(R.id.btnPositive).performClick()
        // Confirming the result dialog opens the share sheet, which needs WeChat installed to
        // offer it.
        AppRun.waitUntil { screen.supportFragmentManager.fragments.any { it is ShareBottomDialog } }
        dialog(screen).findViewById<View>(R.id.iv_forward_wechat).performClick()
        // Passes once every dialog fragment is gone, after the tap on the WeChat option.
        AppRun.waitUntil { screen.supportFragmentManager.fragments.none { it is DialogFragment } }
    }

    /**
     * Only type "1" prizes are worth their point value in the balance. Others count as 0.
     */
    private fun getWins(prize: PointsOps.Prize) = if (prize.type == "1") prize.point.toInt() else 0

    @Test
    fun drawBeyondTheBalanceIsRefused() {
        // Marks today's free draw as used, so the button asks 100 points, and 99 falls one short.
        account.lastFreeDraw = java.time.LocalDate.now()
        account.point = 99
        val hub = hub()
        hub.click(R.id.line_points_lottery)
        val screen: PointDrawAct = hub.next()
        AppRun.waitUntil { screen.text(R.id.btnPointsDraw) == "100积分抽一次" }
        screen.click(R.id.btnPointsDraw)
        val short = dialog(screen)
        assertEquals("积分不足", short.text(R.id.tvTitle))
        short.findViewById<View>(R.id.btnPositive).performClick()
        assertEquals(ProfileInviteUserActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(99, account.point)
        // The refused draw costs nothing and leaves no draw record.
        assertTrue(account.records.isEmpty())
    }

    /** Adds an address through AddAddressAct, opened from the address list. */
    private fun addAddress(list: AddressAct, name: String, phone: String, detail: String): AddAddressAct {
        // The list's edit button opens a blank AddAddressAct.
        list.click(R.id.btnEdit)
        val add: AddAddressAct = list.next()
        add.v<EditText>(R.id.edtReceiver).setText(name)
        add.v<EditText>(R.id.edtMobile).setText(phone)
        add.v<EditText>(R.id.edtAddressDetail).setText(detail)
        add.click(R.id.btnChooseArea)
        // The area picker is confirmed untouched. The later assertions expect its first entries,
        // 北京市北京市东城区, ahead of the detail.
        dialog(add).findViewById<View>(R.id.btnConfirm).performClick()
        add.click(R.id.btnConfirm)
        return add
    }

    @Test
    fun claimAWonPrizeWithAnAddress() {
        // draws until the stand-in gives goods
        while (account.prizes.isEmpty()) {
            account.point += 100
            call("DrawAction")
        }
        // The server's order object. Its status and address are polled and checked after the app
        // confirms the claim.
        val order = account.prizes[0]
        val hub = hub()
        hub.click(R.id.line_points_lottery)
        val draw: PointDrawAct = hub.next()
        draw.click(R.id.btnMyPrize)
        val prizes: MyPrizeAct = draw.next()
        AppRun.waitUntil { rows(prizes, R.id.rcMyPrize) == 1 }
        assertEquals("我的奖品", prizes.text(R.id.tvTitle))
        // An unclaimed prize shows 待领取 until an address is confirmed for it.
        assertEquals("待领取", row(prizes, R.id.rcMyPrize, 0).text(R.id.btnStatus))
        row(prizes, R.id.rcMyPrize, 0).findViewById<View>(R.id.llItem).performClick()
        val addresses: AddressAct = prizes.next()
        val add = addAddress(addresses, "阿花", "13800000001", "文三路1号")
        AppRun.waitUntil { rows(addresses, R.id.rcAddress) == 1 }
        assertEquals("地址保存成功", dialog(add).text(R.id.tvContent))
        row(addresses, R.id.rcAddress, 0).findViewById<View>(R.id.llAddress).performClick()
        val confirm: ConfirmAddressAct = addresses.next()
        AppRun.waitUntil { confirm.text(R.id.tvPrizeTitle) == order.goodsName }
        assertEquals("北京市北京市东城区文三路1号", confirm.text(R.id.tvAddress))
        confirm.click(R.id.btnConfirm)
        // The confirm request is asynchronous, so the test waits for the server order to reach
        // status "2".
        AppRun.waitUntil { order.status == "2" }
        assertEquals("文三路1号", order.address.address)
        // The address list is expected to close, and the prize list to update its row to 待发货 on
        // return.
        AppRun.waitUntil { addresses.isFinishing && row(prizes, R.id.rcMyPrize, 0).text(R.id.btnStatus) == "待发货" }
    }

    @Test
    fun exchangeAGiftAndSeeTheRecord() {
        // With 700 points, a good above 700 is too dear, while the one priced "600" leaves 100.
        account.point = 700
        val hub = hub()
        // too dear: the tasks are offered
        val dear = points.goods.indexOfFirst { it.point.toInt() > 700 && it.status == "1" }
        row(hub, R.id.rv_gift_show, dear).findViewById<View>(R.id.tv_get_gift_by_points).performClick()
        val short = dialog(hub)
        assertEquals("积分不足", short.text(R.id.tvTitle))
        short.findViewById<View>(R.id.btnPositive).performClick()
        // The shortfall dialog's button leads to the points tasks screen.
        assertEquals(PointsTaskActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)

        val cheap = points.goods.indexOfFirst { it.point == "600" }
        row(hub, R.id.rv_gift_show, cheap).findViewById<View>(R.id.tv_get_gift_by_points).performClick()
        val addresses: AddressAct = hub.next()
        addAddress(addresses, "阿花", "13800000001", "文三路1号")
        AppRun.waitUntil { rows(addresses, R.id.rcAddress) == 1 }
        row(addresses, R.id.rcAddress, 0).findViewById<View>(R.id.llAddress).performClick()
        val confirm: ConfirmAddressAct = addresses.next()
        // 多菌灵500g is expected to be the good priced "600" picked above.
        assertEquals("多菌灵500g", confirm.text(R.id.tvPrizeTitle))
        confirm.click(R.id.btnConfirm)
        // Worked: 700 - 600 = 100. The wait covers both the server recording one exchange and the
        // hub's header catching up.
        AppRun.waitUntil { account.exchanges.size == 1 && hub.text(R.id.tv_head_avail) == "可用积分100" }
        assertEquals(100, account.point)
        assertTrue(confirm.isFinishing) // back from the address list does not offer the order again

        // the exchange records
        hub.click(R.id.line_points_buy_record)
        val records: MyPrizeAct = hub.next()
        // The same MyPrizeAct serves exchange records here, titled 兑换记录 instead of 我的奖品.
        AppRun.waitUntil { rows(records, R.id.rcMyPrize) == 1 }
        assertEquals("兑换记录", records.text(R.id.tvTitle))
        val record = row(records, R.id.rcMyPrize, 0)
        assertEquals("多菌灵500g", record.text(R.id.tv_prize_name))
        assertEquals("待发货", record.text(R.id.btnStatus))
        assertEquals("暂无快递信息", record.text(R.id.tvExpress))
    }

    @Test
    fun manageShippingAddresses() {
        val hub = hub()
        hub.click(R.id.line_points_buy_record)
        val records: MyPrizeAct = hub.next()
        records.click(R.id.btnEdit)
        val addresses: AddressAct = records.next()
        // every field is needed, and an 11-digit phone
        addresses.click(R.id.btnEdit)
        val add: AddAddressAct = addresses.next()
        add.click(R.id.btnConfirm)
        assertEquals("请填写收货人", toast())
        add.v<EditText>(R.id.edtReceiver).setText("阿花")
        // A 7-digit number is refused; 11 digits pass.
        add.v<EditText>(R.id.edtMobile).setText("1380000")
        add.click(R.id.btnConfirm)
        assertEquals("请填写正确的手机号码", toast())
        add.v<EditText>(R.id.edtMobile).setText("13800000001")
        add.click(R.id.btnConfirm)
        assertEquals("请选择收货地址", toast())
        assertTrue(account.addresses.isEmpty())

        addAddress(addresses, "阿花", "13800000001", "文三路1号")
        addAddress(addresses, "小绿", "13900000002", "天河路2号")
        AppRun.waitUntil { rows(addresses, R.id.rcAddress) == 2 }
        // edit the first
        row(addresses, R.id.rcAddress, 0).findViewById<View>(R.id.btnEdit).performClick()
        val edit: AddAddressAct = addresses.next()
        assertEquals("阿花", edit.v<EditText>(R.id.edtReceiver).text.toString())
        edit.v<EditText>(R.id.edtAddressDetail).setText("文三路9号")
        edit.click(R.id.btnConfirm)
        // The edit replaces the detail in place and keeps the area, so the list still holds two
        // addresses.
        AppRun.waitUntil { row(addresses, R.id.rcAddress, 0).text(R.id.tvAddress) == "北京市北京市东城区文三路9号" }
        assertEquals(2, account.addresses.size)
        // long press deletes, after asking
        row(addresses, R.id.rcAddress, 1).findViewById<View>(R.id.llAddress).performLongClick()
        val ask = dialog(addresses)
        assertEquals("确定删除这个地址吗？", ask.text(R.id.tvContent))
        ask.findViewById<View>(R.id.btnConfirm).performClick()
        AppRun.waitUntil { rows(addresses, R.id.rcAddress) == 1 }
        assertEquals(listOf("阿花"), account.addresses.map { it.name })
    }
}
