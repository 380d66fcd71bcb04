// Placeholder (not the app's code) for HelpFeedBackAct, a screen of the [settings] part, which is not in the build yet:
// the me tab ([profile]) starts it, so it must exist for it to compile. It shows nothing. When the
// [settings] part brings the real file into the build, it deletes this file.
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity

class HelpFeedBackAct : AppCompatActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HelpFeedBackAct::class.java))
        }
    }
}
