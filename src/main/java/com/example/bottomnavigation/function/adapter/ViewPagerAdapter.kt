/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter, with page titles
 * taken from an optional parallel list.
 */
package com.example.bottomnavigation.function.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class ViewPagerAdapter(var fm: FragmentManager, var list: List<Fragment>,var mTitles:MutableList<String>?=null) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = list[position]
    /**
     * The id comes from the fragment's hashCode, so it follows the fragment instance rather than
     * its position.
     */
    override fun getItemId(position: Int): Long {
        return list[position].hashCode().toLong()
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A null title list gives null titles; a non-null list must have an entry for every
        // position.
        return mTitles?.get(position)
    }
}
