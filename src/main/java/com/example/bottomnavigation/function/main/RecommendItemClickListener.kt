/*
 * Implements RecommendFragment's adapter item-click interface as a no-op that ignores the
 * position.
 */
package com.example.bottomnavigation.function.main

class RecommendItemClickListener : RecommendFragment.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {
    }
}
