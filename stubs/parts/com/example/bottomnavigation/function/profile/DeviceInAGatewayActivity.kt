// Placeholder (not the app's code): lets [home] and [identify] build before [devices] brings the real DeviceInAGatewayActivity into the
// build. Delete this file when that part adds function/profile/DeviceInAGatewayActivity.kt to pom.xml.
package com.example.bottomnavigation.function.profile

import android.os.Handler
import android.support.v7.app.AppCompatActivity

class DeviceInAGatewayActivity : AppCompatActivity() {
    companion object {
        var mSensorInfoMsgHandler: Handler? = null
    }
}
