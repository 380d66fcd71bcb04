/*
 * Describes one gateway as nullable strings: its server and hardware ids, name, status, share
 * value and count of unbound plant sensors. It is Parcelable so it can move between screens, and
 * the read and write orders must stay identical.
 */
package com.example.bottomnavigation.bean

import android.os.Parcel
import android.os.Parcelable

// 网关信息
class GwInfoBean() : Parcelable {
    // 服务器Id
    var gwServerId: String? = null

    // 网关硬件Id
    var gwHardwareId: String? = null

    // 未绑定植物传感器个数
    var unbindPlantSensorSize: String? = null
    var gwStatus: String? = null
    var gwName: String? = null
    var share: String? = null

    /**
     * Reads in writeToParcel's order: gwServerId, gwHardwareId, unbindPlantSensorSize, gwStatus,
     * gwName, share.
     */
    constructor(parcel: Parcel) : this() {
        gwServerId = parcel.readString()
        gwHardwareId = parcel.readString()
        unbindPlantSensorSize = parcel.readString()
        gwStatus = parcel.readString()
        gwName = parcel.readString()
        share = parcel.readString()
    }

    /**
     * Flags are unused, and nulls are written as they are so that reading back stays aligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gwServerId)
        parcel.writeString(gwHardwareId)
        parcel.writeString(unbindPlantSensorSize)
        parcel.writeString(gwStatus)
        parcel.writeString(gwName)
        parcel.writeString(share)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GwInfoBean> {
        override fun createFromParcel(parcel: Parcel): GwInfoBean {
            return GwInfoBean(parcel)
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<GwInfoBean?> {
            return arrayOfNulls(size)
        }
    }

}
