package com.example.bottomnavigation

import android.support.v7.widget.RecyclerView
import android.view.View
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.function.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.BackendServer
import stubserver.Data

/** B: the home tab 花廊, the user's plant gallery and its care. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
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

    private fun plant(name: String, water: String = ""): Data.Plant =
        server.data.addPlant(user, name).also { it.waterCycle = water; it.bAddCyclePlan = if (water.isEmpty()) "0" else "1" }

    /** The app from its start to the home tab, its gallery loaded. */
    private fun home(plants: Int): MainActivity {
        AppRun.startApp()
        val main: MainActivity = AppRun.open(AppRun.startApp())
        AppRun.waitUntil { (main.findViewById<RecyclerView>(R.id.rv_hualang).adapter?.itemCount ?: -1) == plants }
        main.findViewById<RecyclerView>(R.id.rv_hualang).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        return main
    }

    @Test
    fun galleryShowsMyPlantsUnderTheBanner() {
        plant("绿萝", water = "1")
        plant("吊兰")
        server.data.addPlant(server.data.addUser("13900000002", "x", "别人"), "别人的花")
        val main = home(2)
        val texts = AppRun.texts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf("吊兰", "绿萝", "未绑定花棒", "该浇水/施肥了", "共2株植物，1株需要照看")))
        assertTrue(texts.none { it == "别人的花" })
        assertEquals(32, HomeFragment.list!![0].split("+").size)
        AppRun.waitUntil { main.findViewById<View>(R.id.banner_hualang).visibility == View.VISIBLE }
    }
}
