/*
 * Adapter item-click listener whose callback ignores every tapped position.
 */
package com.example.bottomnavigation.function.main

class InitViewItemClickListener : HuaxiuFragment.KotlinRecycleAdapter.IKotlinItemClickListener {

    override fun onItemClickListener(position: Int) {
    }

}
