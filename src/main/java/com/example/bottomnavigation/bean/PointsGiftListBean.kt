/*
 * Gift item with seven nullable string fields that can be passed between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order. CREATOR calls that constructor whenever a parcel is unpacked.
 */
package com.example.bottomnavigation.bean

import android.os.Parcel
import android.os.Parcelable

class PointsGiftListBean() : Parcelable {

    var id: String? = null
    var imageId: String? = null
    var point: String? = null
    var description: String? = null
    var name: String? = null
    var status: String? = null
    /**
     * point_ori can be read anywhere but only written through setPoint_url or the Parcel
     * constructor.
     */
    var point_ori: String? = null
        private set

    /**
     * Read order must match writeToParcel exactly; reordering either side would load values into
     * the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        imageId = parcel.readString()
        point = parcel.readString()
        description = parcel.readString()
        name = parcel.readString()
        status = parcel.readString()
        point_ori = parcel.readString()
    }

    fun setPoint_url(url: String?) {
        point_ori = url
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(imageId)
        parcel.writeString(point)
        parcel.writeString(description)
        parcel.writeString(name)
        parcel.writeString(status)
        parcel.writeString(point_ori)
    }

    /**
     * Returning 0 declares no file descriptors among the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PointsGiftListBean> {
        override fun createFromParcel(parcel: Parcel): PointsGiftListBean {
            return PointsGiftListBean(parcel)
        }

        /**
         * Gives an array of the requested size filled with nulls, as Parcelable arrays require.
         */
        override fun newArray(size: Int): Array<PointsGiftListBean?> {
            return arrayOfNulls(size)
        }
    }
}
