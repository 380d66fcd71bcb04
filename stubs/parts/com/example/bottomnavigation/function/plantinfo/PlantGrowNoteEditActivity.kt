// Placeholder (not the app's code) for PlantGrowNoteEditActivity, the plant-note editor of the
// [notes] part, which is not in the build yet: [identify]'s GetPlantNameFromHualangActivity
// starts it (extras note_type, plant_id, plant_name). It shows nothing. When [notes] brings the
// real file into the build, it deletes this file.
package com.example.bottomnavigation.function.plantinfo

import android.support.v7.app.AppCompatActivity

class PlantGrowNoteEditActivity : AppCompatActivity()
