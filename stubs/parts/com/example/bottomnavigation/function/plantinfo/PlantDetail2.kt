// Placeholder (not the app's code): lets [home] build before [plant] brings the real PlantDetail2 into the
// build. Delete this file when that part adds function/plantinfo/PlantDetail2.kt to pom.xml.
package com.example.bottomnavigation.function.plantinfo

import android.support.v7.app.AppCompatActivity

class PlantDetail2 : AppCompatActivity()
