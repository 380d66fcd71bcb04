// Placeholder (not the app's code): lets [home] build before [devices] brings the real AddSensorTipMsgActivity into the
// build. Delete this file when that part adds function/gatewaysensor/AddSensorTipMsgActivity.kt to pom.xml.
package com.example.bottomnavigation.function.gatewaysensor

import android.support.v7.app.AppCompatActivity

class AddSensorTipMsgActivity : AppCompatActivity()
