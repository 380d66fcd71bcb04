// Placeholder (not the app's code) for PlantGrowNoteActivity, a screen of the [notes] part, which is not in the build yet:
// PlantDetail ([plant]) starts it. It shows nothing. When the [notes] part brings the real file into the build,
// it deletes this file.
package com.example.bottomnavigation.function.plantinfo

import android.support.v7.app.AppCompatActivity

class PlantGrowNoteActivity : AppCompatActivity()
