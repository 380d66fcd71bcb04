/*
 * Fills in a plant discussion-group panel and builds an encoded user id for requests.
 * handleGroupInfo stores the group id, shows the member count and a title built from the plant
 * name, and turns a bracketed, comma-separated string of image ids into up to six circular avatars
 * loaded with Glide. It finds every view by id on each call, so the activity's layout must already
 * be set. setUserId reads mInputtype and, when the type is "3", mUserId, so both must be assigned
 * before it runs.
 */
package com.example.bottomnavigation.function.plantinfo

import android.util.Log
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.RoundImageView
import com.haibin.calendarview.CalendarView
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * The class is declared as a listener for NumberPicker value, scroll and formatting events and for
 * CalendarView selection and year-change events, alongside the group-panel and user-id helpers
 * below.
 */
class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener,
    NumberPicker.Formatter, CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {

    /**
     * Tag for Log calls, taken from the runtime class's simple name, so a subclass would log under
     * its own name.
     */
    private val TAG = javaClass.simpleName

    /**
     * Compared against "3" in setUserId; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mInputtype: String
    /**
     * Encoded only when mInputtype is "3"; for any other type the global login id is used instead.
     */
    private lateinit var mUserId: String
    /**
     * Written by handleGroupInfo before any image parsing, so it is kept even when the image
     * string later fails to parse.
     */
    private lateinit var mGroupId: String

    companion object {
        /**
         * Kept in the companion object, so one list is shared by every instance of this activity
         * and survives from one instance to the next.
         */
        private var list = arrayListOf<String>()

    }

    // 获取群组信息
    private fun handleGroupInfo(
        groupId: String,
        plantName: String,
        userCount: String,
        imageList: String
    ) {
        // Set first so the group id is stored even if the image string is malformed and the try
        // block below fails.
        mGroupId = groupId
        findViewById<TextView>(R.id.tv_person_count).text = userCount
        // The title is the plant name followed by the fixed suffix meaning "discussion group".
        findViewById<TextView>(R.id.tv_plant_comm_group_name).text = plantName + "交流群"
        // A length above 2 means at least one character sits between the brackets; "[]" or an
        // empty string skips all avatar work, so the avatar views keep whatever visibility the
        // layout gave them.
        if (imageList.length > 2) {
            // image list convert into actual list
            try {
                // Drops the first and last characters, which are taken to be brackets: "[a1,b2]"
                // becomes "a1,b2".
                val imageListRe = imageList.substring(1, imageList.length - 1)
                // Splits on commas without trimming, so "[a1, b2]" yields "a1" and " b2", and the
                // leading space goes into the URL as it is. Split never returns an empty list, so
                // the size here is always at least 1.
                val list2 = imageListRe.split(",")
                // One CircleCrop options object is built once and applied to every load, so each
                // avatar bitmap is cropped to a circle.
                var options: RequestOptions = RequestOptions.bitmapTransform(CircleCrop())
                // The id count picks how many of the six avatar slots are shown, in order from
                // slot 1; slots past the count are left untouched, so an avatar made visible by an
                // earlier call stays visible. For example, "[a1,b2,c3]" gives size 3 and fills
                // slots 1 to 3.
                when (list2.size) {
                    1 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        // The URL is built by plain concatenation: the id is not URL-encoded and
                        // the size is fixed at 50 by 50. The load into the view is handled by
                        // Glide, tied to this activity.
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                    }
                    // Two ids: slots 1 and 2 are shown and list2[0] and list2[1] go into them in
                    // that order.
                    2 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image2).visibility = View.VISIBLE

                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[1] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image2))
                    }
                    // Three ids fill slots 1 to 3; the index of each id matches its slot number
                    // minus one.
                    3 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image2).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image3).visibility = View.VISIBLE
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[1] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image2))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[2] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image3))
                    }
                    // Four ids fill slots 1 to 4 with the same index-to-slot mapping.
                    4 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image2).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image3).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image4).visibility = View.VISIBLE

                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[1] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image2))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[2] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image3))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[3] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image4))
                    }
                    // Five ids fill slots 1 to 5.
                    5 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image2).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image3).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image4).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image5).visibility = View.VISIBLE

                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[1] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image2))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[2] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image3))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[3] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image4))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[4] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image5))
                    }
                    // Six ids fill every avatar slot. Any larger count falls to the else branch,
                    // which only logs the size, so seven or more ids show no avatars at all rather
                    // than the first six.
                    6 -> {
                        findViewById<RoundImageView>(R.id.iv_head_image1).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image2).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image3).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image4).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image5).visibility = View.VISIBLE
                        findViewById<RoundImageView>(R.id.iv_head_image6).visibility = View.VISIBLE

                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[0] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image1))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[1] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image2))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[2] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image3))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[3] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image4))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[4] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image5))
                        Glide.with(this)
                            .load("http://img.flora-host.example/image.aspx?id=" + list2[5] + "&width=50&height=50")
                            .apply(options)
                            .into(findViewById<RoundImageView>(R.id.iv_head_image6))
                    }
                    else -> Log.i(TAG, "handleGroupInfo: image list size = ${list2.size}")
                }
            } catch (e: Exception) {
                // Any exception from parsing or from starting the Glide loads is printed and
                // swallowed; the member count and title set above stay on screen.
                e.printStackTrace()
            }

        }
    }

    /**
     * Declared for Java callers. UTF-8 is a charset every Java platform must support, so this
     * exception is not expected in practice.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun setUserId(): String {
        // Kotlin == on strings compares content, so any String equal to "3" matches, not only the
        // same instance.
        return if (mInputtype == "3")
            // URLEncoder uses form encoding, so a space in the id becomes "+" and characters such
            // as "&" or "=" are percent-escaped.
            URLEncoder.encode(mUserId, "UTF-8")
        else
            URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
    }

}
