// Placeholder (not the app's code) for UserDetailAct, a screen of the [post] part, which is not in the build yet:
// the [feeds] screens start it, so it must exist for them to compile. It shows nothing. When the
// [post] part brings the real file into the build, it deletes this file and its pom line.
package com.example.bottomnavigation.function.profile

import android.support.v7.app.AppCompatActivity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.example.bottomnavigation.extension.GlobalValues

class UserDetailAct : AppCompatActivity() {
    companion object {
        val UserId = "UserId"

        fun start(context: Context, id: String) {
            if (TextUtils.equals(id, GlobalValues.userLoginId)) return
            context.startActivity(Intent(context, UserDetailAct::class.java).putExtra(UserId, id))
        }
    }
}
