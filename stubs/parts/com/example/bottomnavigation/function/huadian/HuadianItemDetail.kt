// Placeholder (not the app's code): lets [home] build before [articles] brings the real HuadianItemDetail into the
// build. Delete this file when that part adds function/huadian/HuadianItemDetail.kt to pom.xml.
package com.example.bottomnavigation.function.huadian

import android.support.v7.app.AppCompatActivity

class HuadianItemDetail : AppCompatActivity()
