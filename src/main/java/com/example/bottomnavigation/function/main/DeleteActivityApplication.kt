/*
 * Keeps one process-wide list of screens. clearActivity finishes each screen that is not already
 * finishing, then empties the list, so later adds start a new group.
 */
package com.example.bottomnavigation.function.main

import android.app.Activity

/** The screens of one flow, so that the flow can close them all at once when it ends. */
object DeleteActivityApplication {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    /** Finishes every screen added so far and forgets them. */
    fun clearActivity() {
        for (activity in activities) {
            if (!activity.isFinishing) activity.finish()
        }
        activities.clear()
    }
}
