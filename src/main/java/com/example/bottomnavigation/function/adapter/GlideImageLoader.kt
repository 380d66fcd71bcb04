/*
 * Feeds images to the banner. A String path is taken as an image id and expanded into a 500x500
 * URL, and any other path object goes straight to ImageLoadHelper. Each banner view is a
 * RoundImageView created with setCircleVal(12f).
 */
package com.example.bottomnavigation.function.adapter

import android.content.Context
import android.widget.ImageView

import com.example.bottomnavigation.utils.ImageLoadHelper
import com.example.bottomnavigation.view.RoundImageView
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        if (path is String) {
            val url = "http://app.plants.example/image.aspx?id=$path&width=500&height=500"
            // Both context and imageView must be non-null, or this throws.
            ImageLoadHelper.init().with(context!!).loadToImage(url, imageView!!)
        } else {
            ImageLoadHelper.init().with(context!!).loadToImage(path, imageView!!)
        }
    }


    override fun createImageView(context: Context?): ImageView {
        val img = RoundImageView(context)
        img.setCircleVal(12f)
        return img
    }

}
