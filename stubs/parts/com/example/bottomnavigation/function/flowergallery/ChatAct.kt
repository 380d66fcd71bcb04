// Placeholder (not the app's code) for ChatAct, the plant chat group screen of the [plant] part, which is
// not in the build yet: the article page ([articles]) starts it to share an article into a group, so it
// must exist for that to compile. It shows nothing; start() sends the same extras the real screen reads.
// When [plant] brings the real file into the build, it deletes this file.
package com.example.bottomnavigation.function.flowergallery

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity

class ChatAct : AppCompatActivity() {
    companion object {
        val GROUP_ID = "GROUP_ID"
        val GROUP_NAME = "GROUP_NAME"
        val GROUP_COUNT = "GROUP_COUNT"

        fun start(context: Context?, id: String, name: String, count: String) {
            if (context == null) return
            context.startActivity(Intent(context, ChatAct::class.java)
                .putExtra(GROUP_ID, id).putExtra(GROUP_NAME, name).putExtra(GROUP_COUNT, count))
        }
    }
}
