// Placeholder (not the app's code): the home tab, written by the [home] part. Only its handler is
// here, so that the login screens, which message it after a login, build before [home] is in;
// nothing creates it yet, so it stays null. Delete this file and its pom line when [home] is in.
package com.example.bottomnavigation.function.main

import android.os.Handler
import android.support.v4.app.Fragment

class HomeFragment : Fragment() {
    companion object {
        var mHomeMsgHandler: Handler? = null
    }
}
