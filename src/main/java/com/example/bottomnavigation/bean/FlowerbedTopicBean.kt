/*
 * Holds one flowerbed topic, with its title, content, image, icon and counts, all as nullable
 * strings. It is Parcelable so it can be passed through Intents or Bundles; the Parcel constructor
 * and writeToParcel must keep the same field order.
 */
package com.example.bottomnavigation.bean

import android.os.Parcel
import android.os.Parcelable

class FlowerbedTopicBean() : Parcelable {
    var icon: String? = null
    /**
     * count and hasReadCount are strings rather than numbers, so parse them before comparing or
     * adding.
     */
    var count: String? = null
    var title: String? = null
    var id: String? = null
    var content: String? = null
    var hasReadCount: String? = null
    var image: String? = null

    /**
     * Reads id first and icon last, mirroring writeToParcel; if the two lists drift apart, values
     * are silently swapped between fields.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        count = parcel.readString()
        content = parcel.readString()
        title = parcel.readString()
        image = parcel.readString()
        hasReadCount = parcel.readString()
        icon = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(count)
        parcel.writeString(content)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(hasReadCount)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FlowerbedTopicBean> {
        override fun createFromParcel(parcel: Parcel): FlowerbedTopicBean {
            return FlowerbedTopicBean(parcel)
        }

        override fun newArray(size: Int): Array<FlowerbedTopicBean?> {
            return arrayOfNulls(size)
        }
    }
}
