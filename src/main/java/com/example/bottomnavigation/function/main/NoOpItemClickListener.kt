/*
 * Item click listener for the home adapter that ignores every position.
 */
package com.example.bottomnavigation.function.main

class NoOpItemClickListener : HomeFragment.KotlinRecycleAdapter.IKotlinItemClickListener {
    override fun onItemClickListener(position: Int) {
        // No-op: 不处理点击事件
    }
}
