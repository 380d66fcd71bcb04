// Placeholder (not the app's code): lets [home] build before [post] brings the real UserDetailAct into the
// build. Delete this file when that part adds function/profile/UserDetailAct.kt to pom.xml.
package com.example.bottomnavigation.function.profile

import android.support.v7.app.AppCompatActivity
import android.app.Activity
import android.content.Intent

class UserDetailAct : AppCompatActivity() {
    companion object {
        fun start(activity: Activity, userId: String) {
            activity.startActivity(Intent(activity, UserDetailAct::class.java).putExtra("userId", userId))
        }
    }
}
