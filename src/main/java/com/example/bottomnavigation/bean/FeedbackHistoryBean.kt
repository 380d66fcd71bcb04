/*
 * Parcelable record of one past feedback entry, so it can be passed between Android components. It
 * holds the feedback content, the reply, both timestamps and the id as nullable strings. These are
 * written and read in one fixed order, and the CREATOR companion rebuilds instances.
 */
package com.example.bottomnavigation.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 历史反馈Bean
 */
class FeedbackHistoryBean() : Parcelable {

    /**
     * reply : 测试回复
     * content : 测试反馈
     * createtime : 2018-06-11 18:43:40
     * replytime : 2018-06-21 15:05:00
     * id : 1
     */

    var reply: String? = null
    var content: String? = null
    var createtime: String? = null
    var replytime: String? = null
    var id: String? = null

    /**
     * Reads the fields in the same order writeToParcel writes them. Reordering only one side would
     * mix up fields.
     */
    constructor(parcel: Parcel) : this() {
        reply = parcel.readString()
        content = parcel.readString()
        createtime = parcel.readString()
        replytime = parcel.readString()
        id = parcel.readString()
    }

    /**
     * All five fields are strings, and writeString accepts null, so null values round-trip as
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reply)
        parcel.writeString(content)
        parcel.writeString(createtime)
        parcel.writeString(replytime)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it when unparcelling. newArray returns an array of nulls.
     */
    companion object CREATOR : Parcelable.Creator<FeedbackHistoryBean> {
        override fun createFromParcel(parcel: Parcel): FeedbackHistoryBean {
            return FeedbackHistoryBean(parcel)
        }

        override fun newArray(size: Int): Array<FeedbackHistoryBean?> {
            return arrayOfNulls(size)
        }
    }

}
