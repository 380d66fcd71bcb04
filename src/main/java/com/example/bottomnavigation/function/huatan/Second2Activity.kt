/*
 * Shows the image_urls list in a ViewPager. Each page is an ImageView that the inner
 * PictureAdapter builds on demand and loads through ImageLoadHelper. onCreate clamps the starting
 * index and shows the position text. When xyMap has a point for that index, it runs a scale-in
 * animation centred on it. The page change listener keeps the position text in step as the user
 * swipes.
 */
package com.example.bottomnavigation.function.huatan

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.utils.ImageLoadHelper
import kotlinx.android.synthetic.main.activity_second2.*

/**
 * The pictures of a post (or a chat) full-screen, one page each, starting at the tapped one.
 * Extras: image_urls (the pictures), image_position (the one tapped), xyMap (for each picture,
 * the screen point it was tapped at: the picture grows from there when it opens). A tap closes it.
 */
class Second2Activity : BaseActivity() {
    private var urls = ArrayList<String>()
    private var xyMap: HashMap<Int, FloatArray>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, as BaseActivity expects.
        setContentView(R.layout.activity_second2)
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty pager rather than a crash.
        urls = intent.getStringArrayListExtra("image_urls") ?: ArrayList()
        @Suppress("UNCHECKED_CAST")
        xyMap = intent.getSerializableExtra("xyMap") as? HashMap<Int, FloatArray>
        // The index is clamped into the list, e.g. position 7 with 3 URLs becomes 2. With no URLs
        // the upper bound is 0.
        val position = intent.getIntExtra("image_position", 0).coerceIn(0, maxOf(urls.size - 1, 0))
        vpPictures.adapter = PictureAdapter()
        vpPictures.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showIndex(position)
        })
        vpPictures.currentItem = position
        // Starting on page 0 triggers no page change, so the index text is also set directly here.
        showIndex(position)
        growFrom(position)
    }

    private fun showIndex(position: Int) {
        // The text is one-based, e.g. the third of five pictures shows 3/5. It is empty when there
        // are no pictures.
        tvPictureIndex.text = if (urls.isEmpty()) "" else "${position + 1}/${urls.size}"
    }

    /** The opening picture grows from the point it was tapped at, when the caller gave one. */
    private fun growFrom(position: Int) {
        val xy = xyMap?.get(position) ?: return
        // Scales from 20% to full size, with the pivot at the stored coordinates taken as pixels
        // within the pager.
        val grow = ScaleAnimation(0.2f, 1f, 0.2f, 1f, xy[0], xy[1])
        grow.duration = 250
        vpPictures.startAnimation(grow)
    }

    private inner class PictureAdapter : PagerAdapter() {
        override fun getCount() = urls.size

        /**
         * Each page object is the ImageView itself, so an identity comparison matches them.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val picture = ImageView(container.context)
            picture.scaleType = ImageView.ScaleType.FIT_CENTER
            // A tap on any picture closes the viewer.
            picture.setOnClickListener { finish() }
            ImageLoadHelper.init().with(this@Second2Activity).loadToImage(urls[position], picture)
            container.addView(picture, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return picture
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            // A page leaving the pager's range is removed, and a new view is built if the user
            // returns to it.
            container.removeView(item as View)
        }
    }
}
