/*
 * Hosts the bottom navigation and keeps one fragment per tab in main_container, created on first
 * selection and afterwards only hidden or shown. The selection listener, the start-up call and the
 * message handler all go through showTab. Each fragment is tagged with its item id, so it can be
 * found again after the activity is recreated.
 */
package com.example.bottomnavigation.function.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.example.bottomnavigation.R
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The app's main screen: four tabs, home, community, identify and me, each a fragment shown in
 * main_container.
 */
class MainActivity : AppCompatActivity() {

    private val fragments = HashMap<Int, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navigation.setOnNavigationItemSelectedListener(BottomNavigationView.OnNavigationItemSelectedListener { item ->
            showTab(item.itemId)
            true
        })
        // The handler runs on the main looper. Message 2 selects the identify item, and the
        // selection listener then shows that tab; other message codes are ignored.
        mMainMsgHandler = Handler(Looper.getMainLooper()) { msg ->
            // 2: back from a recognition result, to the identify tab
            if (msg.what == 2) navigation.selectedItemId = R.id.navigation_notifications
            true
        }
        // After a recreation, the fragment manager has already restored the tab fragments under
        // their id tags; collecting them here keeps showTab from adding duplicates.
        for (i in 0 until navigation.menu.size()) {
            val id = navigation.menu.getItem(i).itemId
            supportFragmentManager.findFragmentByTag(id.toString())?.let { fragments[id] = it }
        }
        showTab(navigation.selectedItemId)
    }

    private fun showTab(itemId: Int) {
        title = navigation.menu.findItem(itemId).title
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in fragments.values) transaction.hide(fragment)
        // An id with no tab gives null, so nothing is shown and every tab stays hidden.
        val fragment = fragments[itemId] ?: createTab(itemId)?.also {
            fragments[itemId] = it
            transaction.add(R.id.main_container, it, itemId.toString())
        }
        fragment?.let { transaction.show(it) }
        // Applied at once, so the chosen tab is visible before the listener returns, and no
        // exception is thrown after the state has been saved.
        transaction.commitNowAllowingStateLoss()
    }

    /** The fragment of a tab. */
    private fun createTab(itemId: Int): Fragment? = when (itemId) {
        R.id.navigation_home -> HomeFragment()
        R.id.navigation_dashboard -> DashboardFragment.newInstance()
        R.id.navigation_notifications -> NotificationsFragment()
        R.id.navigation_profile -> ProfileFragment()
        else -> null
    }

    override fun onDestroy() {
        // Clearing the static handler stops other screens from sending to a destroyed activity.
        mMainMsgHandler = null
        super.onDestroy()
    }

    companion object {
        var mMainMsgHandler: Handler? = null
    }
}
