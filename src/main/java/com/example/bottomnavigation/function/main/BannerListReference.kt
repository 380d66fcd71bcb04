/*
 * A mutable property reference bound to one HomeFragment that reads and writes its bannerList,
 * casting any value set to a nullable string list.
 */
package com.example.bottomnavigation.function.main

import kotlin.jvm.internal.MutablePropertyReference0Impl

class BannerListReference(fragment: HomeFragment) : MutablePropertyReference0Impl(
    fragment, HomeFragment::class.java, "bannerList", "getBannerList()Ljava/util/List;", 0
) {
    override fun get(): Any? = (receiver as HomeFragment).bannerList
    override fun set(value: Any?) {
        (receiver as HomeFragment).bannerList = value as List<String>?
    }
}
