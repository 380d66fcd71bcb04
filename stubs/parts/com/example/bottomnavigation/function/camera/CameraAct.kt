// Placeholder (not the app's code) for CameraAct, a screen of the [identify] part, which is not in the build yet:
// the [devices] screens start it with a bundle (sensor_id, camera_type). It shows nothing. When the
// [identify] part brings the real class into the build, it deletes this file.
package com.example.bottomnavigation.function.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class CameraAct : AppCompatActivity() {
    companion object {
        fun start(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, CameraAct::class.java).putExtras(bundle))
        }
    }
}
