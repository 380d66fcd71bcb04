/*
 * Walks the app's launch path as one Robolectric test: AppRun starts the backend, the first screen
 * is opened and reported by class, title and shown text, and a GuidePageActivity is paged to its
 * end and left through its button. The server stops in finally whether the walk succeeds or
 * throws, and main wraps the test in JUnitCore so it runs as a program.
 */
package com.example.bottomnavigation.launch

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.example.bottomnavigation.AppRun
import com.example.bottomnavigation.R
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a person would, outside the test suite: the backend stand-in, then
 * SplashActivity under Robolectric (the app's host here); lets the splash (and on a first run the
 * guide) pass and prints the screen it reaches. mvn -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val server = AppRun.startServer()
        try {
            var screen: Activity = AppRun.open(AppRun.startApp())
            println("reached ${screen.javaClass.name}, title '${screen.title}'")
            println("  shows: ${AppRun.texts(screen)}")
            if (screen.javaClass.simpleName == "GuidePageActivity") {
                // swipe to the last page and press its button, as a person would
                val pager = screen.findViewById<android.view.ViewGroup>(R.id.cb_test).getChildAt(0) as RecyclerView
                pager.scrollToPosition(pager.adapter!!.itemCount - 1)
                val enter = screen.findViewById<android.view.View>(R.id.btn_test)
                // The scroll takes effect on a later layout pass, so the button is polled until
                // visible rather than clicked at once.
                AppRun.waitUntil { enter.visibility == android.view.View.VISIBLE }
                enter.performClick()
                // Under Robolectric the click only records the started intent; nextStartedActivity
                // hands it over, and it is null if the button started nothing.
                screen = AppRun.open(shadowOf(screen).nextStartedActivity)
                println("past the guide: ${screen.javaClass.name}, title '${screen.title}'")
                println("  shows: ${AppRun.texts(screen)}")
            }
        } finally {
            server.stop()
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit status is 1 on any failure, so the exec goal that runs main fails too.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
