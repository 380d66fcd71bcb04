/*
 * Holds one comment on a flowerbed post, with its author, reply target and reply count, all as
 * nullable strings, and makes it Parcelable so it can travel between Android components. The
 * Parcel constructor rebuilds an instance by reading the fields in exactly the order writeToParcel
 * writes them, and CREATOR connects the two for the framework.
 */
package com.example.bottomnavigation.bean

import android.os.Parcel
import android.os.Parcelable

class FlowerbedPostCommentBean() : Parcelable {
    var icon: String? = null
    var name: String? = null
    var level: String? = null
    var reply_user_name: String? = null
    var createtime: String? = null
    var reply_comment: String? = null
    var reply_count: String? = null
    var content: String? = null
    var id: String? = null
    var user_id: String? = null
    /**
     * Private, so outside code reaches these two only through the getReplay_ and setReplay_
     * methods below; the parcel code reads and writes them directly.
     */
    private var reply_user_name2: String? = null
    private var reply_user_id2: String? = null

    /**
     * Reads reply_count first and reply_user_id2 last, matching writeToParcel; if either order
     * changes alone, every later value lands in the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        reply_count = parcel.readString()
        reply_comment = parcel.readString()
        level = parcel.readString()
        id = parcel.readString()
        icon = parcel.readString()
        content = parcel.readString()
        createtime = parcel.readString()
        name = parcel.readString()
        reply_user_name = parcel.readString()
        user_id = parcel.readString()
        reply_user_name2 = parcel.readString()
        reply_user_id2 = parcel.readString()
    }

    // 回复回复的用户名
    fun getReplay_user_name2(): String? {
        return reply_user_name2
    }

    // 回复回复的用户名
    fun setReplay_user_name_2(reply_user_name2: String?) {
        this.reply_user_name2 = reply_user_name2
    }

    // 回复回复的用户id
    fun getReplay_user_id2(): String? {
        return reply_user_id2
    }

    // 回复回复的用户id
    fun setReplay_user_id2(reply_user_id2: String?) {
        this.reply_user_id2 = reply_user_id2
    }

    /**
     * Ignores flags and writes all twelve fields, nulls included, so the reader can count on a
     * fixed sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reply_count)
        parcel.writeString(reply_comment)
        parcel.writeString(level)
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(content)
        parcel.writeString(createtime)
        parcel.writeString(name)
        parcel.writeString(reply_user_name)
        parcel.writeString(user_id)
        parcel.writeString(reply_user_name2)
        parcel.writeString(reply_user_id2)
    }

    /**
     * Returns 0 because the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FlowerbedPostCommentBean> {
        override fun createFromParcel(parcel: Parcel): FlowerbedPostCommentBean {
            return FlowerbedPostCommentBean(parcel)
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<FlowerbedPostCommentBean?> {
            return arrayOfNulls(size)
        }
    }
}
