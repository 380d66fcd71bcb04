// Placeholder (not the app's code) for MyDeviceAct ("my devices"), a missing class the [devices]
// part writes: the me tab ([profile]) starts it, so it must exist for it to compile. It shows
// nothing. When [devices] brings the real class into the build, it deletes this file.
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
