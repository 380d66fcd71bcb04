/*
 * Wraps a Glide RequestManager taken from a context, activity or fragment, and loads images into
 * ImageViews through it. A with overload replaces the manager only when its target is usable and
 * otherwise keeps the previous one. loadToImage silently does nothing until some with call has set
 * the manager.
 */
package com.example.bottomnavigation.utils

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/*
 * glide 图片加载帮助类
 */
class ImageLoadHelper {

    companion object {

        fun init(): ImageLoadHelper {
            return ImageLoadHelper()
        }
    }

    lateinit var requestManager: RequestManager

    fun with(context: Context?): ImageLoadHelper {
        if (context == null) return this
        requestManager = Glide.with(context)
        return this
    }

    fun with(activity: Activity?): ImageLoadHelper {
        // A finishing or destroyed activity is skipped, because Glide refuses to start loads for a
        // destroyed activity.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return this
        requestManager = Glide.with(activity)
        return this
    }

    fun with(fragmentActivity: FragmentActivity?): ImageLoadHelper {
        if (fragmentActivity == null || fragmentActivity.isFinishing || fragmentActivity.isDestroyed) return this
        requestManager = Glide.with(fragmentActivity)
        return this
    }

    fun with(fragment: Fragment?): ImageLoadHelper {
        if (fragment == null || fragment.isRemoving || fragment.isDetached) return this
        requestManager = Glide.with(fragment)
        return this
    }

    fun loadToImage(uri: Any?, view: ImageView) {
        if (!::requestManager.isInitialized) return
        requestManager.load(uri).into(view)
    }

    /**
     * Returns null instead of throwing when no with call has set the manager.
     */
    fun getRequestManger(): RequestManager? {
        return if (::requestManager.isInitialized) requestManager else null
    }
}
