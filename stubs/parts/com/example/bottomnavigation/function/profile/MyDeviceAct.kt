// Placeholder (not the app's code) for MyDeviceAct ("我的设备"), a screen of the [devices] part,
// which is not in the build yet: the recognition result of [identify] returns to it after a
// plant is added to a flower stick from there. It shows nothing. When [devices] writes the real
// class, it deletes this file.
package com.example.bottomnavigation.function.profile

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity

class MyDeviceAct : AppCompatActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyDeviceAct::class.java))
        }
    }
}
