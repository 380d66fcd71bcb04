/*
 * Address record that implements Parcelable so it can be passed between Android components. Its
 * seven nullable string fields are written to and read from a Parcel in one fixed order, and the
 * CREATOR companion rebuilds instances through the Parcel constructor.
 */
package com.example.bottomnavigation.bean

import android.os.Parcel
import android.os.Parcelable

class AddressBean() : Parcelable {

    var city: String? = null
    var address: String? = null
    var phone: String? = null
    var id: String? = null
    var name: String? = null
    var district: String? = null
    var province: String? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing either order
     * without the other would swap values between fields.
     */
    constructor(parcel: Parcel) : this() {
        city = parcel.readString()
        address = parcel.readString()
        phone = parcel.readString()
        id = parcel.readString()
        name = parcel.readString()
        district = parcel.readString()
        province = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // A null destination writes nothing. writeString also accepts null fields.
        dest?.apply {
            writeString(city)
            writeString(address)
            writeString(phone)
            writeString(id)
            writeString(name)
            writeString(district)
            writeString(province)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it when unparcelling. newArray returns an array of nulls
     * of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<AddressBean> {
        override fun createFromParcel(parcel: Parcel): AddressBean {
            return AddressBean(parcel)
        }

        override fun newArray(size: Int): Array<AddressBean?> {
            return arrayOfNulls(size)
        }
    }
}
