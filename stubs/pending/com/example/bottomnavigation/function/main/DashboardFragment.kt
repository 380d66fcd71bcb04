// Placeholder (not the app's code): the community tab, a first-commit file the [feeds] part
// brings in. Only its handler is here, so that the login screens, which message it after a login,
// build before [feeds] is in; nothing creates it yet, so it stays null. Delete this file and its
// pom line when [feeds] is in.
package com.example.bottomnavigation.function.main

import android.os.Handler
import android.support.v4.app.Fragment

class DashboardFragment : Fragment() {
    companion object {
        var mDashboardMsgHandler: Handler? = null
    }
}
