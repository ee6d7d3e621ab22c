/*
 * Carries one media path between screens as a Parcelable; writeToParcel and the parcel constructor
 * must write and read the same fields in the same order.
 */
package com.elvania.electronic.signature.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * One item of the app's own media picker (PickerMediaActivity).
 */
class MediaModel() : Parcelable {
    var path: String = ""

    constructor(parcel: Parcel) : this() {
        // readString can return null, which is mapped to an empty path so the property stays
        // non-null.
        path = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaModel> {
            override fun createFromParcel(parcel: Parcel): MediaModel = MediaModel(parcel)

            override fun newArray(size: Int): Array<MediaModel?> = arrayOfNulls(size)
        }
    }
}
