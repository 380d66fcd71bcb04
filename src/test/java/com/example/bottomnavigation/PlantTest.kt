/*
 * Robolectric tests of the plant detail screen and the screens around it. Each test runs against a
 * stub backend seeded with plants, gateways, sensors and readings before the app starts. detail()
 * opens the app, waits for the home gallery to list the single plant, and taps it. Tests then
 * drive the screen's controls and check both the UI and the stub's stored plant fields or recorded
 * requests. Started activities are taken off the app-wide queue with next, opened by hand, and
 * answered with receiveResult. main is set only by detail, and galleryRowWhen reads it, so detail
 * must run first.
 */
package com.example.bottomnavigation

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import com.example.bottomnavigation.function.camera.CameraAct
import com.example.bottomnavigation.function.gatewaysensor.AddPlantOrSensor
import com.example.bottomnavigation.function.huatan.Second2Activity
import com.example.bottomnavigation.function.plantinfo.ModifyPlantImageActivity
import com.example.bottomnavigation.function.plantinfo.PlantListAddGwOrDevOrPlantActivity
import com.example.bottomnavigation.function.plantinfo.PlantListItemDetailActivity
import com.example.bottomnavigation.function.plantinfo.PlantListItemDetailReplacePlantActivity
import com.example.bottomnavigation.function.plantinfo.RecognizeFlowerResultActivity
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import org.junit.Assert.assertArrayEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.function.plantinfo.PlantDetail2
import com.github.mikephil.charting.charts.LineChart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer
import stubserver.Data
import java.time.LocalDate
import java.time.LocalDateTime
import android.webkit.WebView
import com.example.bottomnavigation.function.huadian.HuadianItemDetail
import com.example.bottomnavigation.function.main.HomeFragment
import org.junit.Assert.assertFalse
import java.net.URL

/** C: a plant's detail, its care settings, history, encyclopedia and grower group. */
@RunWith(RobolectricTestRunner::class)
class PlantTest {
    private lateinit var server: BackendServer
    private lateinit var user: Data.User
    /**
     * Set by detail() and read by galleryRowWhen. It holds no value before detail() has run.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = AppRun.startServer()
        AppRun.freshFileProvider()
        user = AppRun.signIn(server)
    }

    @After
    fun tearDown() {
        AppRun.stop(server)
        AppRun.signOut()
    }

    /** A plant with a flower stick that reported every 20 minutes for the last 3 hours (the last one hot). */
    private fun plantWithSensor(name: String): Data.Plant {
        // Readings run for i from 9 down to 1, at i*20+10 minutes ago: 190, 170, …, 30 minutes,
        // with temperatures 29.0 down to 21.0. A last reading of 38.0 comes 1 minute ago, making
        // ten readings in all. Binding the sensor to the plant is what gives the detail live
        // values.
        val plant = server.data.addPlant(user, name)
        server.data.addGateway(user, "GW1")
        val sensor = server.data.addSensor("GW1", "S" + plant.id)
        server.data.bind(sensor, plant)
        val now = LocalDateTime.now()
        for (i in 9 downTo 1) sensor.record(now.minusMinutes(i * 20L + 10), 20.0 + i, 3000.0, 40.0, 800)
        sensor.record(now.minusMinutes(1), 38.0, 3000.0, 40.0, 800)
        return plant
    }

    /** From the app's start: the home tab, then a tap on the plant's row opens its detail. */
    private fun detail(): PlantDetail2 {
        // startApp runs twice, and the second call's intent is opened as main. The gallery rows
        // are laid out by hand so that child 0 exists to be clicked, and the intent that click
        // starts is opened as PlantDetail2.
        AppRun.startApp()
        main = AppRun.open(AppRun.startApp())
        val rows = main.findViewById<RecyclerView>(R.id.rv_hualang)
        AppRun.waitUntil { rows.adapter?.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 3000)
        rows.getChildAt(0).performClick()
        return AppRun.open(shadowOf(main).nextStartedActivity)
    }

    /** The texts of the plant's gallery row on the home tab, once the gallery holds field [index] of the plant as [value]. */
    private fun galleryRowWhen(index: Int, value: String): List<String> {
        // HomeFragment.list holds each plant as one string of '+'-joined fields. The wait splits
        // the first entry and compares one field. For example, galleryRowWhen(8, "7") waits until
        // field 8 of the first plant reads "7", and then lays out and reads that row.
        AppRun.waitUntil { HomeFragment.list!![0].split("+")[index] == value }
        val rows = main.findViewById<RecyclerView>(R.id.rv_hualang)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 3000)
        return AppRun.texts(rows.getChildAt(0))
    }

    private fun text(activity: PlantDetail2, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun jpeg(rgb: Int): ByteArray {
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 30) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /**
     * Called before the camera or picture-picking paths, so the app finds these permissions
     * granted.
     */
    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** The next screen started that fits (screens started before it are passed over). */
    private fun next(fits: (Intent) -> Boolean): Intent {
        // Dequeues started intents until one fits; each intent that does not fit is lost to later
        // calls. The whole drain repeats inside waitUntil until a fitting intent appears, and that
        // intent is returned.
        var next: Intent? = null
        AppRun.waitUntil {
            do next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity while (next != null && !fits(next!!))
            next != null
        }
        return next!!
    }

    private fun next(type: Class<*>) = next { it.component?.className == type.name }

    /** From the identify screen: the phone's camera takes a photo of one colour; returns the result screen's intent. */
    private fun identifyByCamera(screen: PlantListItemDetailReplacePlantActivity, rgb: Int): Intent {
        // The screen starts CameraAct, which in turn starts ACTION_IMAGE_CAPTURE, and both are
        // taken from the app-wide queue in that order. The photo is written and the capture
        // answered RESULT_OK. CameraAct's result is then forwarded to the screen, which starts the
        // result screen; that intent is returned unopened.
        grant()
        screen.findViewById<View>(R.id.iv_take_photo).performClick()
        val request = next(CameraAct::class.java)
        val camera: CameraAct = AppRun.open(request)
        val capture = next { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        AppRun.photograph(capture, jpeg(rgb))
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, Intent())
        shadowOf(screen).receiveResult(request, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        return next(RecognizeFlowerResultActivity::class.java)
    }

    @Test
    fun detailShowsReadingsWarningsPlanChartGroupAndReading() {
        val plant = plantWithSensor("绿萝")
        // A watering cycle of "1" is set before the app loads the plant. The calendar text
        // asserted below is "今天是浇水日".
        plant.waterCycle = "1"
        val detail = detail()
        AppRun.waitUntil { text(detail, R.id.tv_plant_comm_group_name) == "绿萝交流群" }
        AppRun.waitUntil { (detail.findViewById<RecyclerView>(R.id.rv_related_articles).adapter?.itemCount ?: 0) == 3 }
        AppRun.waitUntil { detail.findViewById<LineChart>(R.id.lineChart2).data != null }
        // the live reading and the care calendar come in answers of their own
        AppRun.waitUntil { text(detail, R.id.tv_t_tip) == "温度过高" && text(detail, R.id.tv_show_today_info) == "今天是浇水日" }
        assertEquals("1", text(detail, R.id.tv_person_count))
        assertTrue(text(detail, R.id.tv_T_value).matches(Regex("38(\\.0)?°C")))
        // Only the size of the first data set is checked: 72 points for the ten seeded readings.
        assertEquals(72, detail.findViewById<LineChart>(R.id.lineChart2).data.dataSets[0].values.size)
        val texts = AppRun.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("绿萝黄叶怎么办", "语录征集令")))
        val articles = detail.findViewById<RecyclerView>(R.id.rv_related_articles)
        articles.measure(0, 0); articles.layout(0, 0, 1000, 3000)
        // Row 1's article starts HuadianItemDetail with a huadian_url extra. The URL its WebView
        // last loaded is then fetched over HTTP, and the fetched page must carry the article's
        // heading.
        articles.getChildAt(1).findViewById<View>(R.id.tv_related_article_one).performClick()
        val page = shadowOf(detail).nextStartedActivity
        assertEquals("com.example.bottomnavigation.function.huadian.HuadianItemDetail", page.component!!.className)
        assertTrue(page.getStringExtra("huadian_url").contains("huadian_detail.aspx?id="))
        val article: HuadianItemDetail = AppRun.open(page)
        val html = URL(shadowOf(article.findViewById<WebView>(R.id.wv_id)).lastLoadedUrl).readText()
        assertTrue(html, html.contains("<h1>绿萝黄叶怎么办</h1>"))
    }

    @Test
    fun wateringCycleIsPickedAndRefusedWhenZero() {
        val plant = server.data.addPlant(user, "吊兰")
        plant.waterCycle = "3"
        plant.cycleStart = LocalDate.now().minusDays(1) // nothing due this week until 2 days on
        val detail = detail()
        // The dialog opens on 3, the stored cycle.
        AppRun.waitUntil { text(detail, R.id.tv_plant_comm_group_name) == "吊兰交流群" }
        assertEquals("3", text(detail, R.id.tv_water_cycle_value))
        fun pick(days: Int) {
            detail.findViewById<View>(R.id.line_water).performClick()
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
            val picker = dialog.findViewById<android.widget.NumberPicker>(R.id.np_1)
            picker.value = days
            // NumberPicker does not call its listener when value is set in code, so the screen's
            // onValueChange is called by hand. The old value passed is 3 every time.
            detail.onValueChange(picker, 3, days)
            dialog.findViewById<View>(R.id.tv_bottom_ok).performClick()
        }
        // Picking 7 stores waterCycle "7" with bAddCyclePlan "1" on the server. The home row then
        // shows "6天后浇水" and no care due today.
        pick(7)
        AppRun.waitUntil { text(detail, R.id.tv_water_cycle_value) == "7" }
        assertEquals("7", plant.waterCycle)
        assertEquals("1", plant.bAddCyclePlan)
        // the gallery row shows the server's new plan, and no care due today
        val row = galleryRowWhen(8, "7")
        assertFalse(row.toString(), row.contains("该浇水/施肥了"))
        assertTrue(row.toString(), row.contains("6天后浇水"))
        // For 0 the request still goes out with waterCycleValue "0". Both the stored cycle and the
        // shown value stay 7. The wait on GetPlantMonthlyCalendar lets the later answers arrive
        // before the asserts.
        pick(0)
        AppRun.waitUntil { server.last("SetWaterCycle")!!.get("waterCycleValue") == "0" }
        AppRun.waitUntil { server.last("GetPlantMonthlyCalendar") != null }
        assertEquals("7", plant.waterCycle)
        assertEquals("7", text(detail, R.id.tv_water_cycle_value))
    }

    @Test
    fun seasonThresholdsAreSavedAndOutOfRangeInputReset() {
        val plant = plantWithSensor("月季")
        val detail = detail()
        AppRun.waitUntil { text(detail, R.id.tv_plant_comm_group_name) == "月季交流群" }
        // Field 21 of the gallery entry is 35 at first, and the 38.0 reading is above it, so the
        // row warns "温度过高".
        assertTrue(galleryRowWhen(21, "35").contains("温度过高"))
        val low = detail.findViewById<android.widget.EditText>(R.id.et_t_low)
        val high = detail.findViewById<android.widget.EditText>(R.id.et_t_high)
        high.setText("60")
        // Typing 60 into the high field is reset to 35 at once, without any key action.
        assertEquals("35", high.text.toString())
        low.setText("10"); high.setText("40")
        detail.findViewById<android.widget.EditText>(R.id.et_m_value).setText("30")
        detail.findViewById<android.widget.EditText>(R.id.et_l_value).setText("50000")
        // The editor action on the low field saves all four inputs. getCurSeason indexes 0–3 into
        // the spring, summer, autumn and winter fields, so only the current season's moisture and
        // light values are compared.
        low.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        AppRun.waitUntil { plant.tHighValue == "40" }
        assertEquals("10", plant.tLowValue)
        assertFalse(galleryRowWhen(21, "40").contains("温度过高")) // 38℃ is below the new line
        val season = GlobalValues.getCurSeason()
        assertEquals("30", listOf(plant.mSpringValue, plant.mSummerValue, plant.mAutumnValue, plant.mWinterValue)[season])
        assertEquals("50000", listOf(plant.lSpringValue, plant.lSummerValue, plant.lAutumnValue, plant.lWinterValue)[season])
        // A low of 45 is above the high of 40, and tLowValue stays "10".
        low.setText("45")
        low.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertEquals("10", plant.tLowValue)
    }

    @Test
    fun moreHistoryShowsTheDayAndTheMonth() {
        val plant = plantWithSensor("绿萝")
        // This extra reading, three days old at 12.0, brings the minimum of 12.0 into the 30-day
        // view. The default view's maximum stays at the recent 38.0.
        server.data.sensorById(plant.sensorId).record(LocalDateTime.now().minusDays(3), 12.0, 500.0, 60.0, 900)
        val detail = detail()
        AppRun.waitUntil { detail.findViewById<LineChart>(R.id.lineChart2).data != null }
        detail.findViewById<View>(R.id.tv_more_history_data).performClick()
        val more: com.example.bottomnavigation.function.plantinfo.PlantMoreHistoryDataActivity = AppRun.open(shadowOf(detail).nextStartedActivity)
        val summary = more.findViewById<TextView>(R.id.tv_history_summary)
        AppRun.waitUntil { summary.text.startsWith("温度") }
        assertTrue(summary.text.toString(), summary.text.contains("最高38.0°C"))
        more.findViewById<View>(R.id.tv_history_30d).performClick()
        AppRun.waitUntil { summary.text.contains("最低12.0°C") }
        // one point a day: the day three days ago and the readings' days (two just after midnight)
        val days = server.data.sensorById(plant.sensorId).readings.map { it.time.toLocalDate() }.distinct().size
        // One point per distinct reading date. For example, if the ten recent readings all fall
        // today, the count is 2 with the day three days ago; if some fall before midnight, it is
        // 3.
        assertEquals(days, more.findViewById<LineChart>(R.id.lineChartHistory).data.dataSets[0].values.size)
    }

    @Test
    fun growerGroupChatSendsAndShowsTextAndPictures() {
        plantWithSensor("绿萝")
        val other = server.data.addUser("13900000009", "x", "老王")
        // A second user with a plant of the same name makes the group two members. The chat title
        // shows this as "(2)".
        server.data.addPlant(other, "绿萝")
        val detail = detail()
        AppRun.waitUntil { text(detail, R.id.tv_person_count) == "2" }
        detail.findViewById<View>(R.id.tv_add_group).performClick()
        val chat: com.example.bottomnavigation.function.flowergallery.ChatAct = AppRun.open(shadowOf(detail).nextStartedActivity)
        assertEquals("绿萝交流群(2)", chat.title.toString())
        val edit = chat.findViewById<android.widget.EditText>(R.id.edtChat)
        edit.setText("   ")
        // A message of spaces only sends nothing: no AddFlowerChat request is recorded.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND)
        assertEquals(null, server.last("AddFlowerChat"))
        edit.setText("新叶子发黄了")
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND)
        val rows = chat.findViewById<RecyclerView>(R.id.rcChat)
        AppRun.waitUntil { rows.adapter?.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        assertTrue(AppRun.texts(rows).contains("新叶子发黄了"))
        assertEquals("", edit.text.toString())

        // two pictures from the phone's gallery: uploaded to the storage, then sent and shown
        val pictures = listOf(0x2E7D32, 0xC62828).map { rgb -> File(chat.cacheDir, "$rgb.jpg").apply { writeBytes(jpeg(rgb)) } }
        // The test waits until the stub's storage holds the current access token before pictures
        // are picked.
        AppRun.waitUntil { server.data.storageTokens.contains(GlobalValues.accessToken) }
        grant()
        chat.findViewById<View>(R.id.btnChoosePic).performClick()
        val pick = next(MultiImageSelectorActivity::class.java)
        // The picker is opened with EXTRA_RESULT already holding both file paths, and its result
        // is forwarded to the chat.
        val picker: MultiImageSelectorActivity = AppRun.open(Intent(pick).putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, ArrayList(pictures.map { it.path })))
        shadowOf(chat).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Each poll first advances the main looper by 10 seconds, and polling stops once the list
        // shows three rows: the text and the two pictures.
        AppRun.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); rows.adapter?.itemCount == 3 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        val shown = (1..2).map { i ->
            val picture = rows.getChildAt(i).findViewById<View>(R.id.ivChatPicture)
            assertTrue(picture.isShown)
            picture.performClick()
            val viewer = next(Second2Activity::class.java)
            // The first image URL's id after "image.aspx?id=" is looked up in the stub's images.
            // Comparing sets lets the two pictures come back in either order.
            server.data.images[viewer.getStringArrayListExtra("image_urls")!![0].substringAfter("image.aspx?id=")]!!.toList()
        }
        assertEquals(pictures.map { it.readBytes().toList() }.toSet(), shown.toSet())
    }

    @Test
    fun aPlantWithoutSensorOpensTheLetterFromTheFlowers() {
        server.data.addPlant(user, "文竹")
        val detail = detail()
        AppRun.waitUntil { text(detail, R.id.tv_plant_comm_group_name) == "文竹交流群" }
        // With no sensor, this link reads "来自花儿的一封信". Following it to the feedback screen passes
        // feedback_type "1".
        assertEquals("来自花儿的一封信", text(detail, R.id.tv_look_over_plant_info))
        detail.findViewById<View>(R.id.tv_look_over_plant_info).performClick()
        val mail: com.example.bottomnavigation.function.plantinfo.MailFromFlowersActivity = AppRun.open(shadowOf(detail).nextStartedActivity)
        mail.findViewById<View>(R.id.tv_want_to_say).performClick()
        val next = shadowOf(mail).nextStartedActivity
        assertEquals("com.example.bottomnavigation.function.profile.ProfileFeedbackActivity", next.component!!.className)
        assertEquals("1", next.getStringExtra("feedback_type"))
    }

    /** The older plant-item screen (nothing in the app starts it: opened with the extras it reads). */
    @Test
    fun plantItemScreenReplacesTheSpeciesAndDeletesThePlant() {
        // img_plant_name starts ModifyPlantImageActivity with a bitmap extra. Replace starts the
        // replace screen with type 2, where the result button reads "确定替换植物" and renames the plant
        // on the server. Results are then passed back by hand from result to screen to item, and
        // the item shows the new name.
        val plant = server.data.addPlant(user, "月季")
        val item: PlantListItemDetailActivity = AppRun.open(Intent(RuntimeEnvironment.getApplication(), PlantListItemDetailActivity::class.java)
            .putExtra("plant_id", plant.id).putExtra("plant_name", "月季"))
        item.findViewById<View>(R.id.img_plant_name).performClick()
        assertTrue(next(ModifyPlantImageActivity::class.java).hasExtra("bitmap"))

        item.findViewById<View>(R.id.btn_replace_plant).performClick()
        val replace = next(PlantListItemDetailReplacePlantActivity::class.java)
        assertEquals(2, replace.getIntExtra("type", 0))
        val screen: PlantListItemDetailReplacePlantActivity = AppRun.open(replace)
        val resultIntent = identifyByCamera(screen, 0x2E7D32)
        val result: RecognizeFlowerResultActivity = AppRun.open(resultIntent)
        assertEquals("确定替换植物", result.findViewById<TextView>(R.id.btn_recognize_flower_result).text.toString())
        result.findViewById<View>(R.id.btn_recognize_flower_result).performClick()
        AppRun.waitUntil { result.isFinishing }
        assertEquals("绿萝", plant.name)
        shadowOf(screen).receiveResult(resultIntent, shadowOf(result).resultCode, shadowOf(result).resultIntent)
        assertTrue(screen.isFinishing)
        shadowOf(item).receiveResult(replace, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertEquals("绿萝", item.findViewById<TextView>(R.id.edit_text_plant_name).text.toString())

        // delete: cancelled, nothing is sent; confirmed, the plant is gone and the screen closes
        item.findViewById<View>(R.id.btn_delete_plant).performClick()
        // The negative button sends nothing. Only the positive one leads to a PlantListDelPlant
        // request, which is counted over all requests to prove exactly one was sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        item.findViewById<View>(R.id.btn_delete_plant).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message == "删除成功" } == true }
        assertEquals(1, server.requests.count { it.get("operationCode") == "PlantListDelPlant" })
        assertTrue(server.data.plantsOf(user.id).isEmpty())
        // Confirming the "删除成功" dialog closes the item screen with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitUntil { item.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(item).resultCode)
    }

    /** Add a plant without a device, from the add hub (nothing in the app starts it). */
    @Test
    fun addAPlantWithoutADevice() {
        // The path runs hub → AddPlantOrSensor → replace screen, here started without a type
        // extra, and its result screen labels read "重新识花" and "添加植物". Adding stores a plant named
        // after the recognition, with no sensor and the kept photo bytes, and all three screens
        // finish.
        val hub: PlantListAddGwOrDevOrPlantActivity = AppRun.open(Intent(RuntimeEnvironment.getApplication(), PlantListAddGwOrDevOrPlantActivity::class.java))
        hub.findViewById<View>(R.id.line_add_plant).performClick()
        val add: AddPlantOrSensor = AppRun.open(next(AddPlantOrSensor::class.java))
        add.findViewById<View>(R.id.line_add_plant).performClick()
        val screen: PlantListItemDetailReplacePlantActivity = AppRun.open(next(PlantListItemDetailReplacePlantActivity::class.java))
        val result: RecognizeFlowerResultActivity = AppRun.open(identifyByCamera(screen, 0x2E7D32))
        assertEquals(listOf("重新识花", "添加植物"), listOf(R.id.tv_back, R.id.btn_recognize_flower_result).map { result.findViewById<TextView>(it).text.toString() })
        result.findViewById<View>(R.id.btn_recognize_flower_result).performClick()
        AppRun.waitUntil { server.data.plantsOf(user.id).isNotEmpty() }
        val plant = server.data.plantsOf(user.id)[0]
        assertEquals("绿萝", plant.name)
        assertEquals("", plant.sensorId)
        assertArrayEquals(GlobalValues.gBytesImage, server.data.images[plant.bitmap])
        AppRun.waitUntil { hub.isFinishing && add.isFinishing && screen.isFinishing }
    }
}
