// Placeholder (not the app's code) for ProfileQuestion, a screen of the [profile] part, which is not in the build yet:
// the [post] screen PostDetail tells it about changes through its handler, so it must exist for
// PostDetail to compile. It shows nothing. When the [profile] part brings the real file into the
// build, it deletes this file.
package com.example.bottomnavigation.function.profile

import android.os.Handler
import android.support.v7.app.AppCompatActivity

class ProfileQuestion : AppCompatActivity() {
    companion object {
        lateinit var mProfileQuestionMsgHandler: Handler
    }
}
