// Placeholder (not the app's code) for BindingFromHualangListActivity, a screen of the [identify] part, which is not
// in the build yet: the [devices] screens start it with the extra sensor_id. It shows nothing. When the
// [identify] part brings the real file into the build, it deletes this file.
package com.example.bottomnavigation.function.plantinfo

import android.support.v7.app.AppCompatActivity

class BindingFromHualangListActivity : AppCompatActivity()
