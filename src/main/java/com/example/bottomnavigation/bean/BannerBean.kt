/*
 * Banner entry made of an image id and a link url, both nullable.
 */
package com.example.bottomnavigation.bean

/**
 * 广告banner
 */
class BannerBean{
    var imageId:String? = null
    var url:String? = null
}
