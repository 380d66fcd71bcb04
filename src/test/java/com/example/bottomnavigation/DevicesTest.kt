/*
 * Exercises pairing, stick binding and box management against the BackendServer and a FlowerBox
 * listening locally. EsptouchTask finds that box through a system property set in setUp. The test
 * supplies the phone's Wi-Fi connection and the box's access point in the scan results through the
 * WifiManager shadow. GlobalValues fields shared by the screens are reset before each test.
 * Teardown closes the box, stops the server, clears the property and signs out. Pairing runs step
 * 3's countdown by advancing the main looper in fake time. Stick and box tests seed the server and
 * box, then read rows after forcing a layout.
 */
package com.example.bottomnavigation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.bottomnavigation.configgateway.EsptouchTask
import com.example.bottomnavigation.configgateway.util.ByteUtil
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.flowergallery.AddEquipmentAct
import com.example.bottomnavigation.function.gatewaysensor.AddSensorTipMsgActivity
import com.example.bottomnavigation.function.gatewaysensor.GwAddReadyBeginActivity
import com.example.bottomnavigation.function.gatewaysensor.GwAddStep3Activity
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.function.plantinfo.BindingFromHualangListActivity
import com.example.bottomnavigation.function.profile.DeviceInAGatewayActivity
import com.example.bottomnavigation.function.profile.FlowerBoxDetailAct
import com.example.bottomnavigation.function.profile.FlowerBoxOperationAct
import com.example.bottomnavigation.function.profile.MyDeviceAct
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
import org.robolectric.shadows.ShadowWifiInfo
import stubserver.BackendServer
import stubserver.Data
import stubserver.FlowerBox
import java.time.Duration

/**
 * Devices: my devices opens at the screen the me tab's entry opens (MyDeviceAct), the stick binding
 * of a plant from the home tab. The flower box is the FlowerBox stand-in on 127.0.0.1; the test
 * does the rest of the world's part: the phone's Wi-Fi and the box's access point in its scan.
 */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    /**
     * The box's hardware id in upper case. The FlowerBox gets the lower-case form, while
     * GlobalValues and the server's gateway records are compared with this form.
     */
    private val BOX = "18FE34A1B2C3"
    private lateinit var server: BackendServer
    private lateinit var user: Data.User
    private lateinit var box: FlowerBox
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The WifiManager's shadow, fetched again on each access from the current application.
     */
    private val wifi get() = shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager)

    @Before
    fun setUp() {
        server = AppRun.startServer()
        user = AppRun.signIn(server)
        // The box reports to this test's server.
        box = FlowerBox(server.url(), BOX.lowercase())
        // EsptouchTask reads this property to reach the box at its address.
        System.setProperty(EsptouchTask.BOX_SETTING, box.address())
        // These static fields outlive a test. Resetting them keeps one test's hardware id, stick
        // count or flag from satisfying another's waits, such as gwIdFromHardware == BOX.
        GlobalValues.gwIdFromHardware = ""
        GlobalValues.unbindPlantSensorSize = "0"
        GlobalValues.bIsFromMyDeviceEmptyUI = false
    }

    @After
    fun tearDown() {
        box.close()
        AppRun.stop(server)
        System.clearProperty(EsptouchTask.BOX_SETTING)
        AppRun.signOut()
    }

    /**
     * Pops the next started intent; it is null when nothing was started.
     */
    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()
    private fun <T : Activity> open(type: Class<T>): T = AppRun.open(Intent(app, type))

    /**
     * Forces a measure and layout so the RecyclerView creates its child rows.
     */
    private fun rows(activity: Activity, id: Int): RecyclerView =
        activity.findViewById<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1000, 3000) }

    /**
     * The sticks' rows, laid out once the screen's list holds that many sticks. The screen refreshes its list by a
     * timer whose first tick comes at once, right after the first answer: it empties the list and fills it again from
     * the next answer without asking for a new layout (the count is the same), so rows laid out in between stay empty.
     */
    private fun stickRows(activity: Activity, count: Int): RecyclerView {
        AppRun.waitUntil { activity.findViewById<RecyclerView>(R.id.mRvCommonList).adapter?.itemCount == count }
        return rows(activity, R.id.mRvCommonList)
    }

    /** The row of that stick. */
    private fun stickRow(activity: Activity, id: String): View {
        val sticks = rows(activity, R.id.mRvCommonList)
        // first throws when no laid-out row shows that stick id.
        return (0 until sticks.childCount).map { sticks.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_huabang_id).text == id }
    }

    /** The button of that text in the dialog shown last. */
    private fun dialogButton(text: String): View {
        // A depth-first search of the dialog's views for the first TextView whose text equals the
        // label exactly.
        fun find(v: View): View? = if (v is TextView && v.text == text) v else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        return find(ShadowDialog.getLatestDialog().window!!.decorView)!!
    }

    /** The phone on the router's network; the box, powered on for setting up, shows its access point. */
    private fun phoneOnHomeNetAndBoxWaiting() {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("HomeNet")
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff")
        shadowOf(info).setFrequency(2437)
        // Step 1 prefills the network name from this connection, and the router's BSSID here is
        // what the box receives.
        wifi.setConnectionInfo(info)
        // The scan result's BSSID is the box id in colon form, and it lists the box's access
        // point.
        wifi.setScanResults(listOf(ScanResult().apply { SSID = "Huajiang_2020"; BSSID = "18:fe:34:a1:b2:c3" }))
    }

    /** Lets the step-3 countdown run until the result shows; returns its text. */
    private fun pairingResult(step3: GwAddStep3Activity, matched: Boolean = false): String {
        if (matched) { // the first match answer is in before the countdown moves on
            AppRun.waitUntil { server.last("IsUserGatewayMatched") != null }
            // Lets the first match answer reach the app before the countdown is advanced.
            Thread.sleep(300)
        }
        AppRun.waitUntil {
            // Each poll moves the main looper 5 seconds of fake time, so the countdown ticks until
            // the result panel shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            step3.findViewById<View>(R.id.line_add_gw_result).visibility == View.VISIBLE
        }
        // Result and tip are joined with "|" so one assertEquals covers both. An empty tip leaves
        // a trailing "|".
        return step3.findViewById<TextView>(R.id.tv_add_gw_result).text.toString() + "|" +
            step3.findViewById<TextView>(R.id.tv_add_gw_result_tip).text
    }

    @Test
    fun addAFlowerBoxOverWifiFromMyDevices() {
        AppRun.startApp()
        val devices = open(MyDeviceAct::class.java)
        // With no gateways the screen shows its empty layout, which holds the add button.
        AppRun.waitUntil { devices.findViewById<View>(R.id.layEmpty).visibility == View.VISIBLE }
        click(devices, R.id.btnAddDevice)
        val hub: AddEquipmentAct = AppRun.open(next(devices))
        click(hub, R.id.btnBuyEquipment) // the shop app is not installed
        assertEquals("您未安装淘宝客户端！", ShadowToast.getTextOfLatestToast())
        click(hub, R.id.btnAddFlowerStick)
        // Adding a stick before any box is refused.
        assertEquals("请先添加花盒", ShadowToast.getTextOfLatestToast())

        // Location permissions and Wi-Fi state are in place before the box flow starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        phoneOnHomeNetAndBoxWaiting()
        click(hub, R.id.btnAddFlowerBox)
        val ready: GwAddReadyBeginActivity = AppRun.open(next(hub))
        click(ready, R.id.btn_ready_add_gateway)
        val step1: Activity = AppRun.open(next(ready))
        // Step 1 prefills the network name from the phone's connection.
        assertEquals("HomeNet", step1.findViewById<EditText>(R.id.add_gw_edit_name).text.toString())
        step1.findViewById<EditText>(R.id.add_gw_edit_pwd).setText("pw123456")
        click(step1, R.id.add_gw_btn_step1)
        val step3: GwAddStep3Activity = AppRun.open(next(step1))
        // Set once the box answers the pairing with its hardware id.
        AppRun.waitUntil { GlobalValues.gwIdFromHardware == BOX }
        assertEquals("添加花盒成功|", pairingResult(step3, matched = true))

        // the box got the router's settings and the user's id, and told the backend
        assertEquals(listOf("HomeNet", "aa:bb:cc:dd:ee:ff", "pw123456", user.id), listOf(box.ssid, box.routerBssid, box.password, box.userId))
        assertEquals(BOX, server.data.gatewaysOf(user.id).single().hardwareId)
        // On success the earlier screens of the flow are finished.
        assertTrue(hub.isFinishing && step1.isFinishing)
        click(step3, R.id.tv_add_gw_commit)
        assertEquals(AddSensorTipMsgActivity::class.java.name, next(step3).component!!.className)
        click(step3, R.id.tv_add_gw_back) // back to my devices, where the flow began
        assertEquals(MyDeviceAct::class.java.name, next(step3).component!!.className)
    }

    @Test
    fun pairingFailsWhenNoBoxAnswersOrTheBoxNeverReachesTheServer() {
        phoneOnHomeNetAndBoxWaiting()
        // Starts step 3 directly, with the extras step 1 would pass.
        fun step3() = AppRun.open<GwAddStep3Activity>(Intent(app, GwAddStep3Activity::class.java)
            .putExtra("wifi_ssid_edit_not", "HomeNet").putExtra("wifi_ssid_edit", "HomeNet").putExtra("wifi_pwd_edit", "pw123456"))

        // With the box closed, pairing times out and shows this text.
        box.close() // nothing answers at the box's address
        var step3 = step3()
        assertEquals("连接失败|原因：配置花盒超时\n请重启花盒，确保花盒指示灯急促闪烁状态。", pairingResult(step3))
        click(step3, R.id.tv_add_gw_commit) // 重新连接
        assertEquals(GwAddReadyBeginActivity::class.java.name, next(step3).component!!.className)

        // a box that answers but cannot reach the server: the match never holds
        box = FlowerBox("http://127.0.0.1:1", BOX)
        System.setProperty(EsptouchTask.BOX_SETTING, box.address())
        step3 = step3()
        AppRun.waitUntil { GlobalValues.gwIdFromHardware == BOX }
        assertEquals("连接失败|原因：配置花盒超时\n请重启花盒，确保花盒指示灯急促闪烁状态", pairingResult(step3))
        assertTrue(server.data.gatewaysOf(user.id).isEmpty())
    }

    @Test
    fun addFlowerSticksAndAttachPlants() {
        server.data.addGateway(user, BOX)
        box.stick("S1", "80", "22", "800", "40", "-1")
        box.stick("S2", "15", "25", "900", "35", "120")
        // Set as if a box had been paired, since the stick search reads this id.
        GlobalValues.gwIdFromHardware = BOX
        val tip = open(AddSensorTipMsgActivity::class.java)
        click(tip, R.id.btn_next_step)
        val search: DeviceInAGatewayActivity = AppRun.open(next(tip))
        // Both sticks the box reports are listed.
        assertEquals(2, stickRows(search, 2).childCount)
        stickRow(search, "S2").findViewById<View>(R.id.iv_add_head_image).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.line_choose_hualang).performClick()
        // Choosing from the gallery opens the plant list with the stick's id.
        val pick = next(search)
        assertEquals(BindingFromHualangListActivity::class.java.name, pick.component!!.className)
        assertEquals("S2", pick.getStringExtra("sensor_id"))
        // or identify a plant for it with the camera (as IdentifyTest goes on from the camera)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        stickRow(search, "S2").findViewById<View>(R.id.iv_add_head_image).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.line_choose_camera).performClick()
        val camera = next(search).getBundleExtra("BUNDLE_KEY")!!
        // The camera is opened with the stick's id and camera_type 1 in a bundle.
        assertEquals(listOf("S2", 1), listOf(camera.getString("sensor_id"), camera.getInt("camera_type")))
        click(search, R.id.iv_back) // the search stops

        // the home tab's 绑定花棒 on a plant: pick a free stick, confirm
        val rose = server.data.addPlant(user, "月季")
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        // The home tab counts the unbound sticks before its menu offers binding.
        AppRun.waitUntil { GlobalValues.unbindPlantSensorSize == "2" }
        AppRun.waitUntil { rows(main, R.id.rv_hualang).childCount == 1 }
        rows(main, R.id.rv_hualang).getChildAt(0).findViewById<View>(R.id.tv_hualang_menu).performClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // The menu item is picked by its text, not its position.
        shadowOf(menu.listView).performItemClick((0 until menu.listView.adapter.count).first { menu.listView.adapter.getItem(it) == "绑定花棒" })
        val bind: DeviceInAGatewayActivity = AppRun.open(next(main))
        assertEquals(2, stickRows(bind, 2).childCount)
        // The GetPlantList count before binding, so the wait below can see home reload.
        val listed = server.requests.count { it.get("operationCode") == "GetPlantList" }
        stickRow(bind, "S1").findViewById<View>(R.id.iv_add_head_image).performClick()
        dialogButton("确认").performClick()
        AppRun.waitUntil { bind.isFinishing }
        // The server's plant now carries S1 as its sensor.
        assertEquals("S1", rose.sensorId)
        AppRun.waitUntil { server.requests.count { it.get("operationCode") == "GetPlantList" } > listed } // home reloads
    }

    @Test
    fun myDevicesShowReadingsAndTheBoxIsRenamedReconfiguredAndDeleted() {
        server.data.addGateway(user, BOX)
        val rose = server.data.addPlant(user, "月季")
        box.stick("S1", "80", "22", "800", "40", "-1")
        box.stick("S2", "50", "", "", "", "")
        // S1 is bound to the rose so its row shows the plant's name, while S2 stays unbound and
        // shows as new.
        server.data.bind(server.data.sensorById("S1"), rose)
        val devices = open(MyDeviceAct::class.java)
        AppRun.waitUntil { rows(devices, R.id.rvFlowerBox).childCount == 1 }
        // The box row shows its id and online.
        assertTrue(AppRun.texts(devices).containsAll(listOf(BOX, "online")))
        rows(devices, R.id.rvFlowerBox).getChildAt(0).findViewById<View>(R.id.layFlowerBox).performClick()
        val detail: FlowerBoxDetailAct = AppRun.open(next(devices))
        AppRun.waitUntil { rows(detail, R.id.rvFlowerStick).childCount == 2 }
        val texts = AppRun.texts(detail)
        // The texts are passed as the message, so a failure lists what the screen showed.
        assertTrue(texts.toString(), texts.containsAll(listOf("我的花盒", "月季", "温度：22℃", "湿度：40%", "肥力：--", "80%", "这是一根新花棒", "绑定植物")))

        click(detail, R.id.btnSetting)
        val settings: FlowerBoxOperationAct = AppRun.open(next(detail))
        click(settings, R.id.btnVersionUpgrade) // nothing newer
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        click(settings, R.id.btnReconfigure) // the pairing again
        assertEquals(GwAddReadyBeginActivity::class.java.name, next(settings).component!!.className)
        // Renaming opens a dialog fragment. Idling commits the fragment transaction so
        // fragments.last() is that dialog.
        fun rename(name: String) {
            click(settings, R.id.btnChangeName)
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = settings.supportFragmentManager.fragments.last().view!!
            dialog.findViewById<EditText>(R.id.edtName).setText(name)
            dialog.findViewById<View>(R.id.btnConfirm).performClick()
        }
        // A name over 14 characters is refused with a toast, and settings stays open.
        rename("一个名字超过十四个字的阳台上的花盒")
        AppRun.waitUntil { ShadowToast.getTextOfLatestToast() == "名字长度不大于14个字符" }
        rename("阳台花盒")
        // A valid name finishes settings and updates the server and the detail's title.
        AppRun.waitUntil { settings.isFinishing }
        assertEquals("阳台花盒", server.data.gatewaysOf(user.id).single().name)
        assertEquals("阳台花盒", detail.findViewById<TextView>(R.id.tvTitle).text.toString())
        // my devices reloads on the rename: its answer is in before the delete reloads it again
        AppRun.waitUntil { AppRun.texts(rows(devices, R.id.rvFlowerBox)).contains("阳台花盒") }

        click(detail, R.id.btnDelete)
        dialogButton("删除").performClick()
        AppRun.waitUntil { detail.isFinishing }
        // Deleting the box removes its sensors too and clears the plant's binding to "".
        assertTrue(server.data.gatewaysOf(user.id).isEmpty() && server.data.sensors.isEmpty())
        assertEquals("", rose.sensorId)
        AppRun.waitUntil { devices.findViewById<View>(R.id.layEmpty).visibility == View.VISIBLE }
    }

    @Test
    fun aBoxPairedByASecondUserIsSharedWithThemAndOnlyLookedAt() {
        // Runs the pairing task directly, with the network name, an empty BSSID, the password and
        // a user id. It expects exactly one result.
        fun pair(id: String) = EsptouchTask(ByteUtil.getBytesByString("HomeNet"), ByteUtil.getBytesByString(""),
            ByteUtil.getBytesByString("pw123456"), ByteUtil.getBytesByString(id), app).executeForResults(1).single()
        // The result's BSSID is the box's lower-case id.
        assertEquals(BOX.lowercase(), pair(user.id).getBssid())
        box.stick("S1", "80", "22", "800", "40", "-1")
        val friend = AppRun.signIn(server, "13800000002", "阿草")
        // The same box pairs for a second user as well.
        assertTrue(pair(friend.id).isSuc())
        val devices = open(MyDeviceAct::class.java)
        AppRun.waitUntil { rows(devices, R.id.rvFlowerBox).childCount == 1 }
        // The second user's device list marks the box as shared.
        assertTrue(AppRun.texts(devices).contains("共享"))
        rows(devices, R.id.rvFlowerBox).getChildAt(0).findViewById<View>(R.id.layFlowerBox).performClick()
        val detail: FlowerBoxDetailAct = AppRun.open(next(devices))
        AppRun.waitUntil { rows(detail, R.id.rvFlowerStick).childCount == 1 }
        assertTrue(AppRun.texts(detail).contains("温度：22℃".let { "这是一根新花棒" }))
        // The owner's controls are hidden for a shared box.
        for (own in listOf(R.id.btnSetting, R.id.btnAddStick, R.id.btnDelete))
            assertEquals(View.GONE, detail.findViewById<View>(own).visibility)
        // A shared box's stick rows hide the plant-binding button.
        assertEquals(View.GONE, rows(detail, R.id.rvFlowerStick).getChildAt(0).findViewById<View>(R.id.btnBindPlant).visibility)
        // Each user gets a gateway record, and only the second one is marked shared.
        assertEquals(listOf("0", "1"), server.data.gateways.map { it.share })
    }
}
