/*
 * Exercises the home tab's plant gallery and its care features under Robolectric. Before each test
 * a stub backend starts and a user signs in; both are torn down afterwards. Plants, flower boxes,
 * sensors, readings and warnings are seeded straight into server.data. home then starts the app,
 * waits until the gallery lists the expected number of plants, and lays the list out so its rows
 * exist to be clicked. menu and confirm drive a plant's action dialog and the confirmation that
 * follows, and each test checks both the screen and what the server has stored. Two tests host the
 * today's-care fragment in a bare FragmentActivity instead of the main screen.
 */
package com.example.bottomnavigation

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.function.main.MainActivity
import android.app.Dialog
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import android.support.v4.app.FragmentActivity
import com.example.bottomnavigation.function.plantinfo.TodayMaintenanceActivity
import org.robolectric.Robolectric
import com.example.bottomnavigation.function.flowergallery.FlowerWords2Frag
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.function.plantinfo.CreatePlantDataReportActivity
import com.example.bottomnavigation.function.plantinfo.PlantDetail2
import com.example.bottomnavigation.function.profile.DeviceInAGatewayActivity
import com.example.bottomnavigation.function.profile.MaintainNoticeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import stubserver.Data
import java.net.URL
import java.time.LocalDateTime

/** B: the home tab 花廊, the user's plant gallery and its care. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var server: BackendServer
    /**
     * The signed-in owner; the gallery shows only this user's plants.
     */
    private lateinit var user: Data.User

    @Before
    fun setUp() {
        server = AppRun.startServer()
        user = AppRun.signIn(server)
    }

    @After
    fun tearDown() {
        AppRun.stop(server)
        // Signs out after the server stops, so the next test starts with no stored login.
        AppRun.signOut()
    }

    /**
     * A plant without a water cycle gets bAddCyclePlan "0" and one with a cycle gets "1". So
     * plant("文竹", water = "1") creates a plant with a daily watering plan.
     */
    private fun plant(name: String, water: String = ""): Data.Plant =
        server.data.addPlant(user, name).also { it.waterCycle = water; it.bAddCyclePlan = if (water.isEmpty()) "0" else "1" }

    /** The app from its start to the home tab, its gallery loaded. */
    private fun home(plants: Int): MainActivity {
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        // The count falls back to -1 while the adapter is unset, so waiting for 0 plants cannot
        // pass before the gallery has loaded.
        AppRun.waitUntil { (main.findViewById<RecyclerView>(R.id.rv_hualang).adapter?.itemCount ?: -1) == plants }
        // Measuring and laying the list out at 1000 by 3000 makes its rows exist as child views
        // for getChildAt.
        main.findViewById<RecyclerView>(R.id.rv_hualang).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        return main
    }

    @Test
    fun galleryShowsMyPlantsUnderTheBanner() {
        plant("绿萝", water = "1")
        plant("吊兰")
        // Another user's plant is seeded to show that the gallery holds only the signed-in user's
        // plants.
        server.data.addPlant(server.data.addUser("13900000002", "x", "别人"), "别人的花")
        val main = home(2)
        val texts = AppRun.texts(main)
        // Worked count: two plants, one of them with a watering plan, gives 共2株植物，1株需要照看.
        assertTrue(texts.toString(), texts.containsAll(listOf("吊兰", "绿萝", "未绑定花棒", "该浇水/施肥了", "共2株植物，1株需要照看")))
        assertTrue(texts.none { it == "别人的花" })
        // The banner data is a static list on HomeFragment, and its first entry is checked to
        // carry 32 plus-separated fields.
        assertEquals(32, HomeFragment.list!![0].split("+").size)
        AppRun.waitUntil { main.findViewById<View>(R.id.banner_hualang).visibility == View.VISIBLE }
    }

    /** Opens the plant's menu (row index) and picks the item. */
    private fun menu(main: MainActivity, row: Int, item: String) {
        val rows = main.findViewById<RecyclerView>(R.id.rv_hualang)
        rows.getChildAt(row).findViewById<View>(R.id.tv_hualang_menu).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Items are found by their text and clicked by index, so the helper does not depend on the
        // menu's order.
        val items = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        shadowOf(dialog.listView).performItemClick(items.indexOf(item))
        AppRun.waitUntil { true }
    }

    /** Presses 确认 on the confirmation shown last. */
    private fun confirm() {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // Searches the dialog's view tree depth-first for the first button labelled 确认. The !!
        // fails the test if there is none.
        fun find(v: View): Button? = if (v is Button && v.text == "确认") v else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        find(root)!!.performClick()
    }

    @Test
    fun deletePlantAfterConfirming() {
        val keep = plant("吊兰")
        val gone = plant("绿萝")
        val main = home(2)
        menu(main, 0, "删除植物") // newest first
        confirm()
        AppRun.waitUntil { main.findViewById<RecyclerView>(R.id.rv_hualang).adapter!!.itemCount == 1 }
        // The server keeps only the older plant, and the deleted one is gone from its id lookup as
        // well.
        assertEquals(listOf(keep), server.data.plantsOf(user.id))
        assertTrue(server.data.plantById(gone.id) == null)
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bindLeadsToTheFlowerBoxsFreeSensorsOrAsksForABox() {
        val rose = plant("月季")
        var main = home(1)
        menu(main, 0, "绑定花棒")
        // With no flower box, binding stops at a toast and opens nothing.
        assertEquals("请先添加花盒", ShadowToast.getTextOfLatestToast())

        // a flower box that has seen a free sensor, as the device reports it
        server.data.addGateway(user, "18FE34A1B2C3")
        // The sensor is added under the gateway's id and bound to no plant, so it counts as free.
        server.data.addSensor("18FE34A1B2C3", "S1")
        // The app is started again so that it reads the new box and sensor.
        main = home(1)
        // Binding opens the sensor list only once the app has counted one unbound sensor.
        AppRun.waitUntil { GlobalValues.unbindPlantSensorSize == "1" }
        menu(main, 0, "绑定花棒")
        val next = shadowOf(main).nextStartedActivity
        assertEquals(DeviceInAGatewayActivity::class.java.name, next.component!!.className)
        assertEquals(rose.id, next.getStringExtra("plant_id"))
        assertEquals(2, next.getIntExtra("add_sensor_type", 0))
    }

    @Test
    fun unbindFreesTheSensor() {
        val rose = plant("月季")
        server.data.addGateway(user, "GW1")
        // Readings stamped with the current time, so the plant's row shows them, starting with 温度
        // 22℃.
        val sensor = server.data.addSensor("GW1", "S1").apply { temperature = "22"; light = "800"; moisture = "40"; time = Data.now() }
        server.data.bind(sensor, rose)
        val main = home(1)
        assertTrue(AppRun.texts(main).any { it.startsWith("温度 22℃") })
        menu(main, 0, "解除花棒")
        confirm()
        AppRun.waitUntil { AppRun.texts(main).contains("未绑定花棒") }
        assertEquals("", rose.sensorId)
        assertEquals("", sensor.plantId)
        // Unbinding clears the link on both sides and stamps an unbind time on the sensor.
        assertTrue(sensor.unbindTime.isNotEmpty())
    }

    @Test
    fun todaysCareIsTickedOff() {
        val fern = plant("文竹", water = "1")
        val main = home(1)
        // Today's tab, filtered to watering, lists the plant with a daily water cycle as
        // unfinished.
        main.findViewById<RadioButton>(R.id.rb_home_today).performClick()
        main.findViewById<RadioButton>(R.id.rbWatering).performClick()
        val unfinished = main.findViewById<RecyclerView>(R.id.rcUnfinished)
        AppRun.waitUntil { unfinished.adapter!!.itemCount == 1 }
        // The row must be laid out before its status icon can be clicked.
        unfinished.measure(0, 0); unfinished.layout(0, 0, 1000, 1000)
        unfinished.getChildAt(0).findViewById<View>(R.id.ivStatus).performClick()
        AppRun.waitUntil { main.findViewById<RecyclerView>(R.id.rcFinished).adapter!!.itemCount == 1 }
        assertEquals(0, unfinished.adapter!!.itemCount)
        val task = server.data.careTasks.single { it.plantId == fern.id }
        // Ticking the task off marks the server's care task as watered and clears the plant's
        // cycle warning.
        assertEquals("1", task.waterClear)
        assertEquals("0", fern.bCycleWarning)
    }

    @Test
    fun careReportOpensForSevenOrThirtyDays() {
        val fern = plant("文竹", water = "1")
        server.data.addGateway(user, "GW1")
        val sensor = server.data.addSensor("GW1", "S1").also { server.data.bind(it, fern) }
        // A reading 40 days back falls outside a 30-day report; the one 2 days back falls inside
        // it.
        sensor.record(LocalDateTime.now().minusDays(40), 30.0, 900.0, 50.0, 800)
        sensor.record(LocalDateTime.now().minusDays(2), 21.5, 3000.0, 40.0, 800)
        val main = home(1)
        main.findViewById<RadioButton>(R.id.rb_home_today).performClick()
        // Once the greeting fills in, the today's page has loaded and the report button can be
        // pressed.
        AppRun.waitUntil { main.findViewById<TextView>(R.id.tvGreet).text.isNotEmpty() }
        main.findViewById<View>(R.id.btnTaskReport).performClick()
        // The report button shows a popup window offering 7 or 30 days, which is read through the
        // application's shadow.
        val shown = shadowOf(main.application).latestPopupWindow.contentView
        shown.findViewById<View>(R.id.btn30Day).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(CreatePlantDataReportActivity::class.java.name, next.component!!.className)
        val report: CreatePlantDataReportActivity = AppRun.open(next)
        assertEquals("30天数据报告", report.title.toString())
        val url = shadowOf(report.findViewById<android.webkit.WebView>(R.id.wv_plant_description)).lastLoadedUrl
        // The web view loads a page from the stub server, with the user's id and day=30.
        assertTrue(url, url.startsWith(server.url() + "/") && url.endsWith("report2.aspx?user_id=${user.id}&day=30"))
        // the report the server makes of my plants and the last 30 days' readings
        val html = URL(url).readText()
        // The report covers the plant's care plan and a single reading, because the 40-day-old one
        // is left out. That is why the lowest and highest temperatures are both 21.5.
        assertTrue(html, html.contains("<h2>文竹</h2><p>每1天浇水，未设施肥周期</p><p>1次读数：温度21.5～21.5℃"))
    }

    @Test
    fun flowerWordsLeadToAnotherGrowersPlant() {
        val other = server.data.addUser("13900000002", "x", "小李")
        val rose = server.data.addPlant(other, "月季")
        server.data.addGateway(other, "GW2")
        // A moisture of 1, stamped now, is what gives this plant its dry-soil line.
        val sensor = server.data.addSensor("GW2", "S9").apply { moisture = "1"; time = Data.now() }
        server.data.bind(sensor, rose)
        // The signed-in user has no plants, so the wait is for 0. The flower words still show
        // another grower's plant.
        val main = home(0)
        main.findViewById<RadioButton>(R.id.rb_home_words).performClick()
        // The flower-words page is a child fragment of HomeFragment and is reached through its
        // child fragment manager.
        val page = main.supportFragmentManager.fragments.first { it is HomeFragment }.childFragmentManager.fragments
            .first { it is FlowerWords2Frag }.view!!
        AppRun.waitUntil { page.findViewById<TextView>(R.id.tvPlantName).text == "月季" }
        assertEquals("土好干呀，我想喝水了", page.findViewById<TextView>(R.id.tvPlantWord).text.toString())
        page.findViewById<View>(R.id.llPlantInfo).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(PlantDetail2::class.java.name, next.component!!.className)
        // Opening another grower's plant passes input type 3 along with both the plant's id and
        // its owner's id.
        assertEquals("3", next.getStringExtra("plant_input_type"))
        assertEquals(rose.id, next.getStringExtra("plant_id"))
        assertEquals(other.id, next.getStringExtra("user_id"))
    }

    @Test
    fun careNoticesAreReadAndDeleted() {
        plant("文竹", water = "1")
        val main = home(1)
        // A plant due for water yields a notice, so the message dot turns visible.
        AppRun.waitUntil { main.findViewById<View>(R.id.iv_home_message_dot).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.iv_home_message).performClick()
        val notices: MaintainNoticeActivity = AppRun.open(shadowOf(main).nextStartedActivity)
        val rows = notices.findViewById<RecyclerView>(R.id.rv_notice)
        AppRun.waitUntil { rows.adapter?.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        assertTrue(AppRun.texts(notices).contains("1"))  // unread care tasks
        rows.getChildAt(0).findViewById<View>(R.id.btn_notice).performClick()
        val notice = server.data.notices.single()
        // Tapping the notice marks it read on the server, and then the unread-count view is
        // hidden.
        AppRun.waitUntil { notice.read }
        AppRun.waitUntil { notices.findViewById<View>(R.id.tv_not_read_task).visibility == View.INVISIBLE }
        // A long press asks to delete; confirming removes the notice on the server as well.
        rows.getChildAt(0).findViewById<View>(R.id.btn_notice).performLongClick()
        confirm()
        AppRun.waitUntil { rows.adapter!!.itemCount == 0 }
        assertTrue(server.data.notices.isEmpty())
    }

    @Test
    fun expiredSessionAsksToSignInAgain() {
        plant("文竹")
        // The server's token for the user no longer matches the one the app holds, so the app's
        // requests are refused as a login on another device.
        user.token = "another-device"
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        AppRun.waitUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog } }
        // Other dialogs may also be showing, so the last AlertDialog is the one read.
        val dialog = ShadowDialog.getShownDialogs().last { it is AlertDialog } as AlertDialog
        assertTrue(AppRun.texts(dialog.window!!.decorView).contains(main.getString(R.string.user_login_other_device)))
        // The app's login flag is already cleared before the user answers the dialog.
        assertEquals(false, GlobalValues.bHasLogined)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        // The positive button leads to sign-in by mobile.
        assertEquals(LoginByMobileActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Nothing in the app shows the older today's-care page (a fragment), so a bare activity hosts it. */
    @Test
    fun clearAllOfTodaysWarnings() {
        // A moisture warning makes this plant the one row of today's care.
        val rose = plant("月季").also { it.bMoistureWarning = "1" }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views exist before the wait
        // starts.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TodayMaintenanceActivity.newInstance()).commitNow()
        AppRun.waitUntil { host.findViewById<RecyclerView>(R.id.rv_today_maintenance).adapter?.itemCount == 1 }
        host.findViewById<View>(R.id.tv_choose_all).performClick()
        // Choose-all opens a dialog whose clear-all button clears every warning on the server.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_clear_all).performClick()
        AppRun.waitUntil { ShadowToast.getTextOfLatestToast() == "告警清除成功" }
        assertEquals("0", rose.bMoistureWarning)
    }

    /** A tap on a plant of today's care opens its detail with its own warnings, light and moisture apart. */
    @Test
    fun todaysCareOpensAPlantWithItsOwnWarnings() {
        plant("绿萝").also { it.bLightWarning = "1" }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TodayMaintenanceActivity.newInstance()).commitNow()
        val rows = host.findViewById<RecyclerView>(R.id.rv_today_maintenance)
        AppRun.waitUntil { rows.adapter?.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.getChildAt(0).findViewById<View>(R.id.img_plant_detail).performClick()
        val detail = shadowOf(host).nextStartedActivity
        // Light and moisture warnings travel as separate extras: light is set and moisture is not.
        assertEquals(listOf("1", "0"), listOf("plant_warning_l", "plant_warning_m").map { detail.getStringExtra(it) })
    }
}
