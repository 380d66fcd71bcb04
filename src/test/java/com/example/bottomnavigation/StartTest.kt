/*
 * Checks where the app's start leads on a first and a later run, and that a rebuilt main screen
 * shows only one tab fragment. AppRun.startApp returns the intent for the screen the start leads
 * to: the guide on the first call and MainActivity afterwards.
 */
package com.example.bottomnavigation

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.example.bottomnavigation.function.loginregister.GuidePageActivity
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.function.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start, the guide on the first run only, then the main screen with its tabs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstRunShowsTheGuideThenMain() {
        val guide: GuidePageActivity = AppRun.open(AppRun.startApp())
        val enter = guide.findViewById<Button>(R.id.btn_test)
        // The enter button stays hidden until the last guide page is shown.
        assertEquals(View.GONE, enter.visibility)

        // swipe to the last of the four pages: only there is the enter button shown
        val pager = (guide.findViewById<ViewGroup>(R.id.cb_test)).getChildAt(0) as RecyclerView
        assertEquals(4, pager.adapter!!.itemCount)
        pager.scrollToPosition(3)
        AppRun.waitUntil { enter.visibility == View.VISIBLE }
        enter.performClick()

        val main: MainActivity = AppRun.open(shadowOf(guide).nextStartedActivity)
        assertTrue(guide.isFinishing)
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(listOf("花廊", "花坛", "识花", "我的"), (0 until 4).map { navigation.menu.getItem(it).title.toString() })
        assertEquals("花廊", main.title.toString())
    }

    @Test
    fun turnedMainScreenShowsOneTab() {
        AppRun.startApp()
        val screen = org.robolectric.Robolectric.buildActivity(MainActivity::class.java, AppRun.startApp()).setup()
        // recreate() destroys and rebuilds the activity as a rotation does; afterwards only
        // HomeFragment may be left unhidden, so the tab fragments don't stack.
        screen.recreate()
        val shown = screen.get().supportFragmentManager.fragments.filter { !it.isHidden }
        assertEquals(listOf(HomeFragment::class.java), shown.map { it.javaClass })
    }

    @Test
    fun laterRunGoesStraightToMain() {
        AppRun.startApp()
        val next = AppRun.startApp()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }
}
