// Placeholder (not the app's code) for ProfileFansDetailActivity, a screen of the [profile] part, which is not in the build yet:
// the [feeds] screens start it, so it must exist for them to compile. It shows nothing. When the
// [profile] part brings the real file into the build, it deletes this file and its pom line.
package com.example.bottomnavigation.function.profile

import android.support.v7.app.AppCompatActivity

class ProfileFansDetailActivity : AppCompatActivity()
