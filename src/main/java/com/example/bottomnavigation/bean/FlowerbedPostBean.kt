/*
 * Carries one flowerbed post so that it can be passed through an Android Parcel, together with its
 * nested reply comments. The post's counters and flags are kept as nullable Strings, and it also
 * holds two string lists and a list of comments. writeToParcel writes the 19 string fields, then
 * the two string lists, then the typed comment list, all in a fixed order. The Parcel constructor
 * reads them back in that same order, and the CREATOR companion calls that constructor.
 * CommentsBean does the same for a reply's name and text, and its own CREATOR rebuilds the comment
 * list.
 */
package com.example.bottomnavigation.bean

import android.os.Parcel
import android.os.Parcelable

class FlowerbedPostBean()  : Parcelable{
    var postId: String? = null
    var bIsFaved: String? = null
    var topicTitle: String? = null
    var bIsFocused: String? = null
    var userIcon: String? = null
    var postTextContent: String? = null
    var level: String? = null
    var postImage: String? = null
    var bIsPraised: String? = null
    var topicId: String? = null
    var commentCount: String? = null
    var visitCount: String? = null
    var createPostTime: String? = null
    var postUserId: String? = null
    var praiseCount: String? = null
    var address: String? = null
    var userName: String? = null
    var point_history: String? = null
    var favCount: String? = null
    var userHeadList: List<String>? = null
    var realPostImage:List<String>? = null
    /**
     * Kept private behind an explicit getter and setter, while the Parcel constructor fills it
     * directly.
     */
    private var comments: MutableList<CommentsBean>? = null

    // Nullable on read, but only non-null lists may be set
    fun getComments(): MutableList<CommentsBean>? {
        return comments
    }

    fun setComments(comments: MutableList<CommentsBean>) {
        this.comments = comments
    }

    /**
     * Reads must follow exactly the order that writeToParcel writes. Adding or moving a field on
     * one side only shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        postId = parcel.readString()
        bIsFaved = parcel.readString()
        topicTitle = parcel.readString()
        bIsFocused = parcel.readString()
        userIcon = parcel.readString()
        postTextContent = parcel.readString()
        level = parcel.readString()
        postImage = parcel.readString()
        bIsPraised = parcel.readString()
        topicId = parcel.readString()
        commentCount = parcel.readString()
        visitCount = parcel.readString()
        createPostTime = parcel.readString()
        postUserId = parcel.readString()
        praiseCount = parcel.readString()
        address = parcel.readString()
        userName = parcel.readString()
        point_history = parcel.readString()
        favCount = parcel.readString()
        // createStringArrayList gives null when a null list was written, so these lists stay null
        // after a round trip.
        userHeadList = parcel.createStringArrayList()
        realPostImage = parcel.createStringArrayList()
        // readTypedList fills an existing list instead of creating one, so comments must be
        // non-null first. Here it is still null, because only this() has run.
        if (comments == null){
            comments = mutableListOf()
        }
        parcel.readTypedList(comments,CommentsBean.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(postId)
        parcel.writeString(bIsFaved)
        parcel.writeString(topicTitle)
        parcel.writeString(bIsFocused)
        parcel.writeString(userIcon)
        parcel.writeString(postTextContent)
        parcel.writeString(level)
        parcel.writeString(postImage)
        parcel.writeString(bIsPraised)
        parcel.writeString(topicId)
        parcel.writeString(commentCount)
        parcel.writeString(visitCount)
        parcel.writeString(createPostTime)
        parcel.writeString(postUserId)
        parcel.writeString(praiseCount)
        parcel.writeString(address)
        parcel.writeString(userName)
        parcel.writeString(point_history)
        parcel.writeString(favCount)
        parcel.writeStringList(userHeadList)
        parcel.writeStringList(realPostImage)
        // A null comments list is written as a -1 count, which readTypedList treats as no items. A
        // post sent with null comments therefore comes back with an empty list.
        parcel.writeTypedList(comments)
    }

    override fun describeContents(): Int {
        return 0
    }

    // 楼中楼实体类
    class CommentsBean : Parcelable {
        var userName: String? = null
        var content: String? = null

        constructor()

        /**
         * Reads userName and then content, matching the order in writeToParcel.
         */
        constructor(parcel: Parcel) {
            userName = parcel.readString()
            content = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(userName)
            parcel.writeString(content)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so that the Parcel framework can find it, and FlowerbedPostBean passes it
         * to readTypedList.
         */
        companion object CREATOR : Parcelable.Creator<CommentsBean> {
            override fun createFromParcel(parcel: Parcel): CommentsBean {
                return CommentsBean(parcel)
            }

            override fun newArray(size: Int): Array<CommentsBean?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Used to rebuild a post from a Parcel, for example from an Intent extra or a Bundle.
     */
    companion object CREATOR : Parcelable.Creator<FlowerbedPostBean> {
        override fun createFromParcel(parcel: Parcel): FlowerbedPostBean {
            return FlowerbedPostBean(parcel)
        }

        override fun newArray(size: Int): Array<FlowerbedPostBean?> {
            return arrayOfNulls(size)
        }
    }

}
