/*
 * Holds a mutable width and height pair of floats that can be passed through a Parcel.
 * writeToParcel writes width then height, the Parcel constructor reads them back in that order,
 * and CREATOR builds instances through that constructor.
 */
package com.fenrozo.android.krop.util

import android.os.Parcel
import android.os.Parcelable

class SizeF(var width: Float = 0f, var height: Float = 0f) : Parcelable {

    constructor(source: Parcel) : this(source.readFloat(), source.readFloat())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeFloat(width)
        writeFloat(height)
    }

    /**
     * Each value is truncated toward zero, so 12.9 prints as 12.
     */
    override fun toString() = "SizeF(width=${width.toInt()}, height=${height.toInt()})"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SizeF> = object : Parcelable.Creator<SizeF> {
            override fun createFromParcel(source: Parcel): SizeF {
                return SizeF(source)
            }

            override fun newArray(size: Int): Array<SizeF?> {
                return arrayOfNulls(size)
            }
        }
    }
}
