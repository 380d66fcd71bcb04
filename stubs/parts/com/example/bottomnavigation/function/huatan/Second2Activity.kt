// Placeholder (not the app's code) for Second2Activity, a screen of the [post] part, which is not in the build yet:
// the [feeds] screens start it, so it must exist for them to compile. It shows nothing. When the
// [post] part brings the real class (missing from the first commit) into the build, it deletes this file and its pom line.
package com.example.bottomnavigation.function.huatan

import android.support.v7.app.AppCompatActivity

class Second2Activity : AppCompatActivity()
