// Placeholder (not the app's code) for ProfileSettingActivity, a screen of the [settings] part, which is not in the build yet:
// the me tab ([profile]) starts it, so it must exist for it to compile. It shows nothing. When the
// [settings] part brings the real file into the build, it deletes this file.
package com.example.bottomnavigation.function.profile

import android.support.v7.app.AppCompatActivity

class ProfileSettingActivity : AppCompatActivity()
