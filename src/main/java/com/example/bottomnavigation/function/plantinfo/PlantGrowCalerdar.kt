/*
 * Shows a plant screen whose top image is sized to the display width and whose title and image
 * come from the launching intent's extras. onCreate sets the layout before the base class setup
 * runs, then calls initData, which looks views up by id and so needs that layout in place.
 */
package com.example.bottomnavigation.function.plantinfo

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.RoundImageView

class PlantGrowCalerdar : ToolBarActivity() {
    private var plantID: String = ""
    private var plantName: String = ""
    private var mPlantIcon: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_grow_calerdar)
        super.onCreate(savedInstanceState)
        initData()
    }

    private fun initData() {
        val manager = windowManager
        val display = manager.defaultDisplay
        val width = display.width
        val rellayout = findViewById<RoundImageView>(R.id.iv_plant_image)
        // For a 1080-pixel-wide display the height is (1080 - 40) * 3 / 4 = 780 pixels, and
        // integer division drops any remainder.
        var rellayoutParams = rellayout.layoutParams
        // 4:3 image sized to the screen width minus side margins
        rellayoutParams.height = (width - 40) * 3 / 4
        plantID = intent.getStringExtra("plant_id")
        plantName = intent.getStringExtra("plant_name")
        if (plantName != null) {
            title = plantName
        }
        mPlantIcon = intent.getStringExtra("plant_icon")
        if (mPlantIcon != null)
        {
            // The image is requested at 500 by 500 with the icon extra as its id, and Glide loads
            // it into the same view whose height was just set.
            val imgUrl = "http://app.plantserver.example/image.aspx?id=" + mPlantIcon + "&width=500&height=500"
            Glide.with(context!!).load(imgUrl).into(findViewById<RoundImageView>(R.id.iv_plant_image))

        }
    }
    /**
     * Adds no handling of its own, so every click goes to the base class.
     */
    override fun onClick(v: View) {
        super.onClick(v)
    }

}
