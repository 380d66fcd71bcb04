// Placeholder (not the app's code): lets [home] build before [devices] brings the real DeviceInAGatewayActivity into the
// build. Delete this file when that part adds function/profile/DeviceInAGatewayActivity.kt to pom.xml.
package com.example.bottomnavigation.function.profile

import android.support.v7.app.AppCompatActivity

class DeviceInAGatewayActivity : AppCompatActivity()
