// Placeholder (not the app's code) for FlowerbedPostDetailAct, a screen of the [post] part, which is not in the build yet:
// the [feeds] screens start it, so it must exist for them to compile. It shows nothing. When the
// [post] part brings the real file into the build, it deletes this file and its pom line.
package com.example.bottomnavigation.function.huatan

import android.support.v7.app.AppCompatActivity
import android.content.Context
import android.content.Intent

class FlowerbedPostDetailAct : AppCompatActivity() {
    companion object {
        val FLOWERBEDPOSTID = "FLOWERBEDPOSTID"

        fun start(context: Context, postId: String) {
            context.startActivity(Intent(context, FlowerbedPostDetailAct::class.java).putExtra(FLOWERBEDPOSTID, postId))
        }
    }
}
