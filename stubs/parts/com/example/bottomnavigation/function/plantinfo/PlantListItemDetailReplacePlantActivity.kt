// Placeholder (not the app's code) for PlantListItemDetailReplacePlantActivity, a screen of the [plant] part, which
// is not in the build yet: the legacy AddPlantOrSensor of [devices] starts it. It shows nothing. When the
// [plant] part brings the real file into the build, it deletes this file.
package com.example.bottomnavigation.function.plantinfo

import android.support.v7.app.AppCompatActivity

class PlantListItemDetailReplacePlantActivity : AppCompatActivity()
