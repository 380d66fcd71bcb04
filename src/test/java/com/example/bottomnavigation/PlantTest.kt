package com.example.bottomnavigation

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
import java.time.LocalDateTime

/** C: a plant's detail, its care settings, history, encyclopedia and grower group. */
@RunWith(RobolectricTestRunner::class)
class PlantTest {
    private lateinit var server: BackendServer
    private lateinit var user: Data.User

    @Before
    fun setUp() {
        server = AppRun.startServer()
        user = AppRun.signIn(server)
    }

    @After
    fun tearDown() {
        server.stop()
        GlobalValues.bHasLogined = false
        GlobalValues.userLoginId = ""
        GlobalValues.userLoginToken = ""
    }

    /** A plant with a flower stick that reported every 20 minutes for the last 3 hours (the last one hot). */
    private fun plantWithSensor(name: String): Data.Plant {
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
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        val rows = main.findViewById<RecyclerView>(R.id.rv_hualang)
        AppRun.waitUntil { rows.adapter?.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 3000)
        rows.getChildAt(0).performClick()
        return AppRun.open(shadowOf(main).nextStartedActivity)
    }

    private fun text(activity: PlantDetail2, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun detailShowsReadingsWarningsPlanChartGroupAndReading() {
        val plant = plantWithSensor("绿萝")
        plant.waterCycle = "1"
        val detail = detail()
        AppRun.waitUntil { text(detail, R.id.tv_plant_comm_group_name) == "绿萝交流群" }
        AppRun.waitUntil { (detail.findViewById<RecyclerView>(R.id.rv_related_articles).adapter?.itemCount ?: 0) == 3 }
        AppRun.waitUntil { detail.findViewById<LineChart>(R.id.lineChart2).data != null }
        assertEquals("1", text(detail, R.id.tv_person_count))
        assertTrue(text(detail, R.id.tv_T_value).matches(Regex("38(\\.0)?°C")))
        assertEquals("温度过高", text(detail, R.id.tv_t_tip))
        assertEquals("今天是浇水日", text(detail, R.id.tv_show_today_info))
        assertEquals(72, detail.findViewById<LineChart>(R.id.lineChart2).data.dataSets[0].values.size)
        val texts = AppRun.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("绿萝黄叶怎么办", "语录征集令")))
    }
}
