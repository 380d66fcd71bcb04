// Placeholder (not the app's code) for IdentifyFlowerAct, a screen of the [identify] part, which is not in the build
// yet: the [devices] screens start it with a bundle (photo_path, sensor_id, camera_type). It shows nothing. When
// the [identify] part brings the real file into the build, it deletes this file.
package com.example.bottomnavigation.function.identify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class IdentifyFlowerAct : AppCompatActivity() {
    companion object {
        fun start(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, IdentifyFlowerAct::class.java).putExtras(bundle))
        }
    }
}
