// Placeholder (not the app's code) for ProfilePointsActivity, a screen of the [points] part, which is not in the build yet:
// the me tab ([profile]) starts it, so it must exist for it to compile. It shows nothing. When the
// [points] part brings the real file into the build, it deletes this file.
package com.example.bottomnavigation.function.profile

import android.support.v7.app.AppCompatActivity

class ProfilePointsActivity : AppCompatActivity()
