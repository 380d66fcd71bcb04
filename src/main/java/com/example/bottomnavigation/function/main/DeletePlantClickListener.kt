/*
 * Handles the confirm click when deleting a plant by calling delAItemOfPlantList on a newly
 * constructed HomeFragment.
 */
package com.example.bottomnavigation.function.main

import android.view.View

class DeletePlantClickListener(private val parent: PlantItemActionListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        // plantId must be decimal digits, because toInt throws NumberFormatException otherwise.
        HomeFragment().delAItemOfPlantList(parent.plantId.toInt(), parent.position)
    }
}
