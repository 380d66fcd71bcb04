/*
 * Implements TopicFragment's adapter item-click interface; the position argument is unused.
 */
package com.example.bottomnavigation.function.main

class TopicItemClickListener : TopicFragment.KotlinRecycleAdapter.IKotlinItemClickListener{
    override fun onItemClickListener(position: Int) {
    //点击某一帖子时啥都不会发生
    }

}
