/*
 * Handles the confirm click when unbinding a sensor by passing the item's position and data list
 * to a newly constructed HomeFragment.
 */
package com.example.bottomnavigation.function.main

import android.view.View

class UnbindPlantClickListener(private val parent: PlantItemActionListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        HomeFragment().unbindAItemOfPlantList(parent.position, parent.dataList)
    }
}
